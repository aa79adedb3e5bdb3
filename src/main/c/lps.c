/* Native side of com.sm.lps.LPSLib: keeps observations (antenna hash -> level) by id and scores them against the current one. */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>

/* Level of an antenna not heard on one side (ScannReceiver's level for no reading). */
#define NO_LEVEL -100
/* Distance given when there is nothing to compare; Zone uses the same for "no match". */
#define FAR_AWAY 5000.0f
/* Mesure.valueInRange's window. */
#define RANGE 5

typedef struct
{
	int iId;
	int iCount;
	int iCapacity;
	int *iHashes;
	int *iLevels;
} Observation;

static Observation *cObservations = NULL;
static int cCount = 0;
static int cCapacity = 0;
static int cCurrent = -1; /* index in cObservations, -1 = none */
static int cDetTolerance = 0;
static int cLevelOffset = 0;
static pthread_mutex_t cLock = PTHREAD_MUTEX_INITIALIZER;

static int findObservation(int pId)
{
	int i;
	for (i = 0; i < cCount; i++)
	{
		if (cObservations[i].iId == pId)
		{
			return i;
		}
	}
	return -1;
}

/* Index of pHash in pObservation, -1 when it has no such antenna. */
static int findAntenna(const Observation *pObservation, int pHash)
{
	int i;
	for (i = 0; i < pObservation->iCount; i++)
	{
		if (pObservation->iHashes[i] == pHash)
		{
			return i;
		}
	}
	return -1;
}

static void removeAll(void)
{
	int i;
	for (i = 0; i < cCount; i++)
	{
		free(cObservations[i].iHashes);
		free(cObservations[i].iLevels);
	}
	free(cObservations);
	cObservations = NULL;
	cCount = 0;
	cCapacity = 0;
	cCurrent = -1;
}

/* max(0, |current - (other + offset)| - tolerance). */
static float distance(int pCurrent, int pOther)
{
	int mDiff = abs(pCurrent - (pOther + cLevelOffset)) - cDetTolerance;
	return mDiff > 0 ? (float) mDiff : 0.0f;
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_init(JNIEnv *pEnv, jobject pThis)
{
	pthread_mutex_lock(&cLock);
	removeAll();
	cDetTolerance = 0;
	cLevelOffset = 0;
	pthread_mutex_unlock(&cLock);
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_clearAll(JNIEnv *pEnv, jobject pThis)
{
	pthread_mutex_lock(&cLock);
	removeAll();
	pthread_mutex_unlock(&cLock);
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_setObservation(JNIEnv *pEnv, jobject pThis, jint pId)
{
	pthread_mutex_lock(&cLock);
	int mIndex = findObservation(pId);
	if (mIndex < 0)
	{
		if (cCount == cCapacity)
		{
			int mCapacity = cCapacity ? cCapacity * 2 : 16;
			Observation *mGrown = realloc(cObservations, mCapacity * sizeof(Observation));
			if (mGrown == NULL)
			{
				cCurrent = -1;
				pthread_mutex_unlock(&cLock);
				return;
			}
			cObservations = mGrown;
			cCapacity = mCapacity;
		}
		mIndex = cCount++;
		cObservations[mIndex].iId = pId;
		cObservations[mIndex].iCount = 0;
		cObservations[mIndex].iCapacity = 0;
		cObservations[mIndex].iHashes = NULL;
		cObservations[mIndex].iLevels = NULL;
	}
	cCurrent = mIndex;
	pthread_mutex_unlock(&cLock);
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_addMesure(JNIEnv *pEnv, jobject pThis, jint pAntennaHash, jint pLevel)
{
	pthread_mutex_lock(&cLock);
	if (cCurrent >= 0)
	{
		Observation *mObservation = &cObservations[cCurrent];
		int mIndex = findAntenna(mObservation, pAntennaHash);
		if (mIndex < 0)
		{
			if (mObservation->iCount == mObservation->iCapacity)
			{
				int mCapacity = mObservation->iCapacity ? mObservation->iCapacity * 2 : 16;
				int *mHashes = realloc(mObservation->iHashes, mCapacity * sizeof(int));
				if (mHashes != NULL)
				{
					mObservation->iHashes = mHashes;
				}
				int *mLevels = realloc(mObservation->iLevels, mCapacity * sizeof(int));
				if (mLevels != NULL)
				{
					mObservation->iLevels = mLevels;
				}
				if (mHashes == NULL || mLevels == NULL)
				{
					pthread_mutex_unlock(&cLock);
					return;
				}
				mObservation->iCapacity = mCapacity;
			}
			mIndex = mObservation->iCount++;
			mObservation->iHashes[mIndex] = pAntennaHash;
		}
		mObservation->iLevels[mIndex] = pLevel;
	}
	pthread_mutex_unlock(&cLock);
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_deleteObservation(JNIEnv *pEnv, jobject pThis, jint pId)
{
	pthread_mutex_lock(&cLock);
	int mIndex = findObservation(pId);
	if (mIndex >= 0)
	{
		free(cObservations[mIndex].iHashes);
		free(cObservations[mIndex].iLevels);
		/* The last one takes its place, so the current index may move. */
		cCount--;
		cObservations[mIndex] = cObservations[cCount];
		if (cCurrent == mIndex)
		{
			cCurrent = -1;
		}
		else if (cCurrent == cCount)
		{
			cCurrent = mIndex;
		}
	}
	pthread_mutex_unlock(&cLock);
}

/*
 * Mean over the antennas of either side of the distance between the current observation and pId
 * (lower is closer). FAR_AWAY when there is no current observation, pId is unknown or neither
 * side has an antenna.
 */
JNIEXPORT jfloat JNICALL Java_com_sm_lps_LPSLib_match(JNIEnv *pEnv, jobject pThis, jint pId)
{
	pthread_mutex_lock(&cLock);
	float mResult = FAR_AWAY;
	int mIndex = findObservation(pId);
	if (cCurrent >= 0 && mIndex >= 0)
	{
		const Observation *mCurrent = &cObservations[cCurrent];
		const Observation *mOther = &cObservations[mIndex];
		float mSum = 0;
		int mAntennas = 0;
		int i;
		for (i = 0; i < mCurrent->iCount; i++)
		{
			int mAt = findAntenna(mOther, mCurrent->iHashes[i]);
			mSum += distance(mCurrent->iLevels[i], mAt >= 0 ? mOther->iLevels[mAt] : NO_LEVEL);
			mAntennas++;
		}
		for (i = 0; i < mOther->iCount; i++)
		{
			if (findAntenna(mCurrent, mOther->iHashes[i]) < 0)
			{
				mSum += distance(NO_LEVEL, mOther->iLevels[i]);
				mAntennas++;
			}
		}
		if (mAntennas > 0)
		{
			mResult = mSum / mAntennas;
		}
	}
	pthread_mutex_unlock(&cLock);
	return mResult;
}

/*
 * How many antennas of pId have level + offset within RANGE of the current observation's level
 * for that antenna (higher is closer); 0 when either is missing.
 */
JNIEXPORT jfloat JNICALL Java_com_sm_lps_LPSLib_matchRange(JNIEnv *pEnv, jobject pThis, jint pId)
{
	pthread_mutex_lock(&cLock);
	int mResult = 0;
	int mIndex = findObservation(pId);
	if (cCurrent >= 0 && mIndex >= 0)
	{
		const Observation *mCurrent = &cObservations[cCurrent];
		const Observation *mOther = &cObservations[mIndex];
		int i;
		for (i = 0; i < mOther->iCount; i++)
		{
			int mAt = findAntenna(mCurrent, mOther->iHashes[i]);
			if (mAt >= 0 && abs(mOther->iLevels[i] + cLevelOffset - mCurrent->iLevels[mAt]) <= RANGE)
			{
				mResult++;
			}
		}
	}
	pthread_mutex_unlock(&cLock);
	return (jfloat) mResult;
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_setDetTolerance(JNIEnv *pEnv, jobject pThis, jint pDetTolerance)
{
	cDetTolerance = pDetTolerance;
}

JNIEXPORT jint JNICALL Java_com_sm_lps_LPSLib_getdetTolerance(JNIEnv *pEnv, jobject pThis)
{
	return cDetTolerance;
}

JNIEXPORT void JNICALL Java_com_sm_lps_LPSLib_setLevelOffset(JNIEnv *pEnv, jobject pThis, jint pLevelOffset)
{
	cLevelOffset = pLevelOffset;
}

JNIEXPORT jint JNICALL Java_com_sm_lps_LPSLib_getLevelOffset(JNIEnv *pEnv, jobject pThis)
{
	return cLevelOffset;
}
