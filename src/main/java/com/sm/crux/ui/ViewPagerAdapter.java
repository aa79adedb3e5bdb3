package com.sm.crux.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.crux.R;
import com.sm.crux.general.Place;
import com.sm.crux.util.XmlConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that builds one page per Place, with its name, name colour and an image loaded
 * asynchronously.
 */
public class ViewPagerAdapter extends PagerAdapter 
{
	// Declaring inflator globally.
	private LayoutInflater iInflater;
	private Activity iActivity;
	private List<Place> iPagerList;
	private View.OnClickListener iPagerOnclickListener;
	/* ImageLoader instance*/
	ImageLoader iImageLoader;
	

	public ViewPagerAdapter(Activity pActivity, List<? extends Place> pPages, int pOrientation, View.OnClickListener pPagerOnclickListener)
	{
		iImageLoader = new ImageLoader(pOrientation);
		iActivity = pActivity;
		// The cast needs pPages to really be an ArrayList; any other List throws
		// ClassCastException.
		iPagerList = (ArrayList<Place>)pPages;
		iInflater = iActivity.getLayoutInflater();
		iPagerOnclickListener = pPagerOnclickListener;
	
		
	}
	
	@Override
	public int getCount() 
	{
		return iPagerList.size();
	}
	
	
	public void setXmlConsumer(XmlConsumer pXmlConsumer)
	{
		iImageLoader.setXmlConsumer(pXmlConsumer);
	}
	
    @Override
    public Object instantiateItem(View pCollection, int pPosition)
    {
    	String color;
     	// Inflated without a parent, so the view has no layout yet.
     	RelativeLayout mPage = (RelativeLayout) iInflater.inflate(R.layout.page, null);
     	ImageView mPageImage = (ImageView) mPage.findViewById(R.id.sectionImage);
     	TextView mPageName = (TextView) mPage.findViewById(R.id.sectionName);
     	
     	
     	/*Altura y ancho de la imagen de pagina asociada a la seccion
     	* es necesario obtenerlas en este pto dado que:
     	* - El ancho de la imagen es en porcentaje de la pantalla, 
     	* - e idealmente la altura de ha de ser similar al ancho para que la seccion se vea bien, 
     	* entonces utilizamos destas para redimensionar la imagen
     	* */ 	
     	int mImageHeight = mPageImage.getHeight();
     	// The view is not measured yet, so both sizes are normally 0 here.
     	int mImageWidth = mPageImage.getWidth();
     	

  		mPageName.setText(iPagerList.get(pPosition).getName());
  		//Establecer el color de texto del nombre
  		color = iPagerList.get(pPosition).getNameColor();
  		// Color.parseColor throws IllegalArgumentException on a null or unknown colour string.
  		mPageName.setTextColor(Color.parseColor(color));
  		
 	
    	mPageImage.setOnClickListener(iPagerOnclickListener);
    	
    	//instancia de ImageLoader asociado a esta pagina y retorno de la imagen de pagina
    	iImageLoader.displayImage(iPagerList.get(pPosition), iActivity, mPageImage,mImageHeight,mImageWidth);
  		
  		//La primera que se agrega es para que se muestre la vista superrior
    	 ((ViewPager) pCollection).addView(mPage,0);
    	
    	 return mPage;
    }
 
    /**
     * Removes the page built by instantiateItem, which returned it as the key object.
     */
    @Override
    public void destroyItem(View pCollection, int pPosition, Object pObject) 
    {
 
        ((ViewPager) pCollection).removeView((RelativeLayout) pObject);
 
    }
 
    @Override
    public boolean isViewFromObject(View pView, Object pObject) 
    {
        // The key object is the page view itself, so identity comparison suffices.
        return pView == ((RelativeLayout) pObject);
    }
 
 
    @Override
    public void finishUpdate(View pView) {}
 
    @Override
    public void restoreState(Parcelable pState, ClassLoader pLoader) {}
 
    @Override
    public Parcelable saveState() 
    {
        // Returns no state, so the pages are rebuilt after a restore.
        return null;
    }
 
    @Override
    public void startUpdate(View pView) { }
    
    public void destroyViews()
    {
    	
    }
    
    
    /**
     * Detiene el threadpool del imageloader.
     * Es necesario llamar a este método antes de destruir el recurso si se han instanciado iImageLoaders!!
     */
    public void terminate()
    {
    	// Without this the loader's threads outlive the adapter.
    	iImageLoader.stopThread();
    }
}
