/*
 * Shared base for the home display strategies. It holds the context, the home activity, the photo
 * rows and the configuration, and maps the configured gallery style to an image scale type. Item
 * clicks and per-image clicks both end in launchURL, which opens a row's K_URL through
 * LaunchActionHelper. Subclasses supply init, recycle and resume, which AbstractHome calls when
 * setup finishes, after a pause and on resume.
 */
package com.zalralor.app_1601.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalralor.app_1601.R;
import com.zalralor.constants.AppSections;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

public abstract class AbstractHomeStrategy implements IHomeStrategy, AdapterView.OnItemClickListener {
    
    public static final String  TAG_ABSTRACT_HOME_STRATEGY = AbstractHomeStrategy.class.getName();
    
    protected Context context;
    protected List<DataRow> data;
    protected AbstractHome home;
    
    protected ConfigurationManager confMan;
    
    /**
     * CENTER_CROP remains for any gallery style other than "bottom", "top" or "center".
     */
    protected ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    
    
    public AbstractHomeStrategy(Context context, AbstractHome home, List<DataRow> data) {
        this.context = context;
        this.home = home;
        this.data = data;
        
        // The configuration comes from the application context, not from the context passed in.
        this.confMan = ConfigurationManager.getConfig( AppContext.get());
        
        String style = confMan.getHomeGalleryStyle();
        
        if(style.equals( "bottom"))
            scaleType = ImageView.ScaleType.FIT_END;
        else if(style.equals( "top"))
            scaleType = ImageView.ScaleType.FIT_START;
        else if(style.equals( "center"))
            scaleType = ImageView.ScaleType.FIT_CENTER;
        
    }

    
    /**
     * The position indexes data directly, so the adapter must list rows in the same order. A bad
     * position or a failed launch is logged, not thrown.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        
        try {
            launchURL(data.get(position).getValue( R.string.K_URL));
            
        } catch (Exception e) {
            Logger.logd( TAG_ABSTRACT_HOME_STRATEGY, "Error starting home link activity " + e.getMessage());
        }
    }
    
    
    
    /**
     * Empty URLs are ignored. The helper is constructed only for its effect, and the instance is
     * not kept.
     */
    private void launchURL(String url) {
        
        try {
            if(!Utils.isEmpty(url)) {
                new LaunchActionHelper(context, url, AppSections.HOME);
            } 
        }catch (Exception e) {
            Logger.logd(TAG_ABSTRACT_HOME_STRATEGY, "Error starting home link activity " + e.getMessage());
        }
    }
    
    
    
    /**
     * Binds one fixed URL per image view, for strategies that attach click listeners to individual
     * images.
     */
    protected class OnImageClickListener implements View.OnClickListener {
        private String url;
        
        public OnImageClickListener(String url) {
            this.url = url;
        }
        
        public void onClick(View v) {
            launchURL(url);
        }
    };
    
}
