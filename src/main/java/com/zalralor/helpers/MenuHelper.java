/*
 * Builds and handles the app's options menus through one shared instance that holds the
 * application context and configuration. Both addGlobalOptions overloads add the same overflow
 * entries in ROOT_GROUP: home, preferences, search when the configuration tier is above zero, and
 * accounts. One overload takes the framework Menu and the other the support Menu. addMenuOption
 * and addSubMenuOption add always-shown action items from a MoroMenuItem with their own click
 * listeners, while handleMenuOption routes clicks on the ROOT_GROUP entries to screens or actions.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MenuItem;
import android.support.v4.view.SubMenu;
import android.view.Menu;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.UserAccount;
import com.zalralor.app_1601.UserSettings;
import com.zalralor.app_1601.home.Home;
import com.zalralor.app_1601.home.HomePro;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnShareClickListener;

public class MenuHelper {
	public static final String TAG = MenuHelper.class.getName();
	
    /**
     * Item ids are unique only within ROOT_GROUP; handleMenuOption checks the group before
     * switching on them.
     */
    public final static int ROOT_GROUP			= 1;
    public final static int MENU_GENERAL_SETTINGS= 0;
    public final static int MENU_HOME			= 1;
    public final static int MENU_SEARCH			= 2;
    public final static int MENU_ACCOUNTS		= 3;
    
    public final static int MENU_FLAG			= 11;
    public final static int MENU_DELETE			= 12;
    public final static int MENU_VIEW			= 13;

    
    /**
     * The constructor reads AppContext.get() once, when the class loads, so the context available
     * then is the one used for every menu.
     */
    private static final MenuHelper INSTANCE= new MenuHelper();

    private ConfigurationManager confMan;
    private Context context;
    
	public static MenuHelper getInstance() {return INSTANCE;}

    private MenuHelper() {
    	context = AppContext.get();
    	confMan = ConfigurationManager.getConfig(context);
    }
    
    public void addGlobalOptions(Menu menu){
        menu.add(ROOT_GROUP, MENU_HOME, 0, context.getString(R.string.home))
        	.setIcon(R.drawable.ic_menu_home)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    	
        menu.add(ROOT_GROUP, MENU_GENERAL_SETTINGS, 0,  context.getString(R.string.preferences))
        	.setIcon(R.drawable.ic_menu_preferences)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        // A null configuration is treated like tier 0, which hides search.
        if (confMan != null && confMan.getTier()> 0) {
	        menu.add(ROOT_GROUP, MENU_SEARCH, 0,  context.getString(R.string.search))
	        	.setIcon(R.drawable.ic_menu_search)
	            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        
        menu.add(ROOT_GROUP, MENU_ACCOUNTS, 0,  context.getString(R.string.accounts))
        	.setIcon(R.drawable.ic_menu_account_list)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}
    
    public void addGlobalOptions(android.support.v4.view.Menu menu){
    	MenuItem item;
    	
        item= menu.add(ROOT_GROUP, MENU_HOME, 0, context.getString(R.string.home));
        item.setIcon(R.drawable.ic_menu_home);
        item.setShowAsAction(android.support.v4.view.MenuItem.SHOW_AS_ACTION_NEVER);
    	
        item= menu.add(ROOT_GROUP, MENU_GENERAL_SETTINGS, 0,  context.getString(R.string.preferences));
        item.setIcon(R.drawable.ic_menu_preferences);
        item.setShowAsAction(android.support.v4.view.MenuItem.SHOW_AS_ACTION_NEVER);
        
        if (confMan != null && confMan.getTier()> 0) {
	        item= menu.add(ROOT_GROUP, MENU_SEARCH, 0,  context.getString(R.string.search));
	        item.setIcon(R.drawable.ic_menu_search);
	        item.setShowAsAction(android.support.v4.view.MenuItem.SHOW_AS_ACTION_NEVER);
        }
        
        item= menu.add(ROOT_GROUP, MENU_ACCOUNTS, 0,  context.getString(R.string.accounts));
        item.setIcon(R.drawable.ic_menu_account_list);
        item.setShowAsAction(android.support.v4.view.MenuItem.SHOW_AS_ACTION_NEVER);
	}
    
	public void addMenuOption(android.support.v4.view.Menu menu, MoroMenuItem moroMenuItem) {
		int wantedActionFlag;
		
		wantedActionFlag= android.view.MenuItem.SHOW_AS_ACTION_ALWAYS;
		
		// Added without a group or id, so handleMenuOption's group check skips these items and
		// they rely on their own listener.
		MenuItem menuItem= menu.add(moroMenuItem.getTitle());
		// A custom view takes precedence over a drawable, and a drawable over the resource id.
		if (moroMenuItem.getView() != null) {
			menuItem.setActionView(moroMenuItem.getView());	
		} else if (moroMenuItem.getDrawable() != null) {
			menuItem.setIcon(moroMenuItem.getDrawable());
		} else {
			menuItem.setIcon(moroMenuItem.getResId());	
		}
		
		menuItem.setShowAsAction(wantedActionFlag);
		menuItem.setOnMenuItemClickListener(moroMenuItem.getActionListener());
		moroMenuItem.setMenuItem(menuItem);
    }
	
	public void addSubMenuOption(android.support.v4.view.Menu menu, MoroMenuItem moroMenuItem) {
		SubMenu subMenu = menu.addSubMenu(moroMenuItem.getTitle());
		subMenu.getItem();
		MenuItem menuItem = subMenu.getItem();
		
		subMenu.setIcon(moroMenuItem.getResId());
		// The show flag and listener go on the submenu's own item, which represents the submenu in
		// the action bar.
		menuItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuItem.setOnMenuItemClickListener(moroMenuItem.getActionListener());
	}
	
	public void handleMenuOption(MenuItem item, Activity activity){
        Intent i;
        
        //---GROUP MENU---
        if (item.getGroupId() == ROOT_GROUP) {
        	switch (item.getItemId()) {
            case MENU_HOME:
            	boolean alreadyHome = false;
            	
            	// Both home variants count as home; tier 2 selects the pro screen, while any other
            	// tier or a missing configuration selects the plain one.
            	if(activity.getClass().equals(HomePro.class) || activity.getClass().equals(Home.class)) alreadyHome = true;
            	if(!alreadyHome) {
            		if(confMan != null && confMan.getTier() == 2) {
            			i = new Intent(context, HomePro.class);
            		} else {
            			i = new Intent(context, Home.class);
            		}
            		
            		// CLEAR_TOP returns to an existing home instance in the back stack instead of
            		// stacking another copy.
            		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		activity.startActivity(i);
            	} else if (confMan != null) {
    				OnShareClickListener shareClickListener = new OnShareClickListener(activity, confMan.getBandId());
    				shareClickListener.setItemTitle(confMan.getAppName());
    				shareClickListener.setMessageBody(ShareActionHelper.makeShareEmailBody(""));
    		        shareClickListener.execute();
            	}
                break;
            case MENU_SEARCH:
            	activity.onSearchRequested();
                break;
            case MENU_ACCOUNTS:
                i = new Intent(context, UserAccount.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
                break;
            case MENU_GENERAL_SETTINGS:
            	// Settings opens without CLEAR_TOP, so it stacks on top of the current screen.
            	i = new Intent(context, UserSettings.class);
                activity.startActivity(i);
                break;
            default:
            	break;
            }
        }
	}
		
}
