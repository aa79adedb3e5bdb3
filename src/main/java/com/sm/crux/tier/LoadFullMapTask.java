/*
 * Background prefetch that asks the interpreter to queue chunk files for every tier at every zoom
 * level. For each tier and each zoom index from 1 to the number of zoom levels, it works out how
 * many chunk columns and rows cover the map scaled by that zoom's factor. It then queues each
 * chunk's file path. Cancellation stops work between zoom levels and between tiers.
 */
package com.sm.crux.tier;

import android.os.AsyncTask;

import com.sm.crux.GlobalSpace;
import com.sm.crux.sd.Interpreter;

import java.util.HashMap;

public class LoadFullMapTask extends AsyncTask<Interpreter, Void, Void>
{

	@Override
	protected Void doInBackground(Interpreter... params)
	{
		Interpreter interpreter = params[0];
		HashMap<Integer, Float> zoomLevels = GlobalSpace.PlaceInfo.getZoomLevels();
		int zooms = zoomLevels.size();

		for (Integer tierId : GlobalSpace.PlaceInfo.Tiers)
		{
			for (int i = 1; i < zooms + 1 && !isCancelled(); i++)
			{
				try
				{
					if (zoomLevels != null)
					{
						float zoomvalue = zoomLevels.get(i);
						// Example: MapWidth 1000, zoom 1.5, ChunkWidth 256 gives ceil(5.86)-1 = 5,
						// so j runs 0..5 for six columns; the loops are inclusive because of the
						// -1.
						int cols = (int) Math.ceil(GlobalSpace.MapWidth * zoomvalue / (double) GlobalSpace.ChunkWidth) - 1;
						int rows = (int) Math.ceil(GlobalSpace.MapHeight * zoomvalue / (double) GlobalSpace.ChunkHeight) - 1;

						for (int k = 0; k <= rows; k++)
						{
							for (int j = 0; j <= cols; j++)
							{
								String filename = Interpreter.getChunckFile(i, j * GlobalSpace.ChunkWidth, k * GlobalSpace.ChunkHeight, tierId);
								interpreter.queueIfNeeded(interpreter.getDirectory().concat("/" + filename), false);
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (isCancelled())
			{
				return null;
			}
		}
		return null;
	}

}
