package com.sm.crux.ui;

import android.app.Activity;

import com.sm.crux.GlobalSpace;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.where_is.WhereIsDialog;
import com.sm.ui.Dashboard;

/**
 * Dashboard whose search action opens the points dialog of the current section.
 */
public class TierDashboard extends Dashboard
{

	public TierDashboard(Activity pActivity, Class<?> pSearchActivityClass, Class<?> pAboutActivityClass) 
	{
		super(pActivity, pSearchActivityClass, pAboutActivityClass);
	}
	
	/**
	 * Muestra el diálogo con la información de los puntos de la sección.
	 * Si aún no se han cargado todos los puntos, se desplegará un mensaje de "Por favor, espere.."
	 */
	@Override
	protected void searchOnClick()
	{
		// The dialog needs every section point, so until they are loaded only a wait message is
		// shown.
		if(GlobalSpace.PlaceInfo.SectionPointsLoaded)
		{
			try
			{
				// iActivity is cast to TierActivity; any other activity throws here and is only
				// logged.
				WhereIsDialog.GetWhereIsDialog((TierActivity)iActivity).show();
			}
			catch(Exception pException)
			{
				pException.printStackTrace();
			}
		}
		else
			((TierActivity)iActivity).showPleaseWaitMessage();
	}
}
