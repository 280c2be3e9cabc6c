/*
 * Shows the user's saved favorites as a list and lets them open or delete each one. getFavorites
 * asks DataAccess for the "index" favorites URL, and the answer arrives in onDataReady or
 * onDataError. Those callbacks fill the shared items list and post a Runnable to the handler,
 * which then updates the adapter and the views. A long-press opens a context menu. Delete sends a
 * "remove" request on a new thread and then reloads the whole list. View maps the row's controller
 * to an activity class and starts it.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

/**
 * Favorites screen
 */
public class Favorites extends AbstractFragmentListActivity {

    /**
     * Also used as the prefix of the thread name in deleteFavorite.
     */
    public static final String TAG = Favorites.class.getName();

    private PreferenceManager prefMan;
    /**
     * Holds the rows as last loaded, in list order. Click and context-menu positions index into it
     * directly, and the delete thread reads it, so it must stay in step with what the adapter
     * shows.
     */
    private ArrayList<DataRow> items = new ArrayList<DataRow>(); 
    private FavoritesModel favoritesModel;
    private FavoritesListAdapter listAdapter; 
    private RelativeLayout progress;
    
    private MediaPlayerLayout mediaPlayer;
    private RelativeLayout emptyView;
    
    
    /**
     * Runs on the handler after onDataReady has refilled items. Every thumbnail is freed before
     * the new list is handed over, because setItems drops all cached rows anyway. It also turns
     * off the title progress bar that deleteFavorite turned on.
     */
    private Runnable dataReady = new Runnable() {
        public void run() {
        	
        	listAdapter.recycle(true);
        	listAdapter.setItems(items);
        	progress.setVisibility(View.GONE);
        	setProgressBarVisibility(false);

            if (Utils.isEmpty(items)) {
               showEmptyView();
            } 
        }
    };
    
    /**
     * Only hides the progress indicators. The list keeps whatever it showed before, and no empty
     * view appears.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
            setProgressBarVisibility(false);
        }
    };
    
    /**
     * After a delete, the list is fetched again from the server instead of removing the row
     * locally. This keeps positions in items matching the server's list.
     */
    private Runnable itemDeleted = new Runnable() {
        public void run() {
            getFavorites();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies the list, the large progress component and the empty-state views
        // that showEmptyView finds by id.
        setContentView(R.layout.list_empty_view);
        prefMan = new PreferenceManager(context);
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        
        super.initBackground();
        configActionBar();
        
        listAdapter = new FavoritesListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        // Passing this makes the activity the click listener, so taps reach onItemClick.
        ListView lv = ViewBuilder.listView(getListView(), listAdapter, this);
        // Enables the long-press menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        getFavorites();
     }
    
    /**
     * Shows progress and hides an empty view left from an earlier load before asking for the list.
     * The "index" action takes no item id, so null is passed.
     */
    private void getFavorites() {
        progress.setVisibility(View.VISIBLE);
        if (emptyView!=null) emptyView.setVisibility(View.GONE);
        
        String url = confMan.getFavoritesUrl("index", null);
        DataAccess.getInstance().getData(url, true, AppSections.FAVORITES, this);
    }
    
    /**
     * Finds and styles the empty-state views only on the first call. Later calls only make the
     * cached view visible again.
     */
    private void showEmptyView() {
        if (emptyView==null) {
            emptyView = (RelativeLayout) findViewById(R.id.container);
            if (hasBackgroundImage()) {
            	emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));
            } else {
                emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
            }
            
            TextView emptyTitle = (TextView) findViewById(R.id.title);
            emptyTitle.setText(getString(R.string.empty_favorites_title));
            emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
            
            TextView emptyBody = (TextView) findViewById(R.id.body);
            emptyBody.setText(getString(R.string.empty_favorites_body));
            emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
            
            TextView emptyPostPhoto = (TextView) findViewById(R.id.post_photo);
            emptyPostPhoto.setVisibility(View.GONE);
            
            ImageView emptyIcon = (ImageView) findViewById(R.id.icon);
            emptyIcon.setImageResource(R.drawable.favorites);
        }
        emptyView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected String getBackgroundImageUrl() {
    	return confMan.getFavoritesBackgroundUrl();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reconnects the media player each time the screen comes back to the foreground.
    	if (mediaPlayer!=null) mediaPlayer.reattach();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Releases the media player after the base class has finished its own teardown.
    	if (mediaPlayer!=null) mediaPlayer.cleanup();
    }
    
    @Override
    public void onDataError(Exception e) {
        // Posted rather than run directly, so the view changes happen on the handler's thread.
        handler.post(error);
    }
    
    @Override
    @SuppressWarnings("unchecked")   
    public void onDataReady(Object data) {
        // Assumes the payload is a FavoritesModel whose data is a list of DataRow; any other shape
        // throws ClassCastException here. items is replaced before the post, so dataReady always
        // sees the new rows.
        favoritesModel = (FavoritesModel) data;
        items.clear();
        items.addAll((ArrayList<DataRow>) favoritesModel.getData());
        handler.post(dataReady);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        viewFavorite(position);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Item ids MENU_DELETE and MENU_VIEW must match the cases in onContextItemSelected.
    	menu.add(Menu.FIRST, MenuHelper.MENU_DELETE, MenuHelper.MENU_DELETE, getString(R.string.delete)); 
        menu.add(Menu.FIRST, MenuHelper.MENU_VIEW, MenuHelper.MENU_VIEW, getString(R.string.view));
    }
    
    public boolean onContextItemSelected(MenuItem item) {
    	// The adapter info's position is the tapped row's index, which is the same index used in
    	// items.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        
        switch (item.getItemId()) {
            case MenuHelper.MENU_DELETE:
                deleteFavorite(info.position);
                break;
            case MenuHelper.MENU_VIEW:
                viewFavorite(info.position);
                break;
        }
        // Returns false even after handling the item.
        return (false);
    }
    
    /**
     * Turns on the title progress bar, then does the network work on a separate thread named like
     * "<TAG>->deleteFavorite()". dataReady or error turns the bar off again after the reload.
     */
    private void deleteFavorite(final int p) {
        setProgressBarVisibility(true);
        
        Runnable r = new Runnable() {
            public void run() {
                String url = confMan.getFavoritesUrl("remove", items.get(p).getValue("id"));
                
                HttpClient httpClient = HttpClient.getInstance(context);
                // The response string is not read; the list reload in itemDeleted shows the
                // result.
                httpClient.makeHttpGetRequestGetString(url);
                
                // Builds the local flag key from the row, for example controller "news" and
                // content_guid "abc" give "favortie_news_abc". The flag is cleared so the item no
                // longer counts as a favorite on this device.
                String favKey = StringHelper.build("favortie", "_", items.get(p).getValue("controller"), "_", items.get(p).getValue("content_guid"));
                
                if (prefMan.getBooleanPreference(favKey)) {
                    prefMan.setBooleanPreference(favKey, false);
                }
                // Reloading goes through the handler because getFavorites touches views.
                handler.post(itemDeleted);
            }
        };
        ThreadFactory.newThread(r, StringHelper.build(TAG, "->", "deleteFavorite()")).start();
    }
    
    /**
     * Does nothing when the controller is empty or has no entry in detailControllersToActivities.
     */
    private void viewFavorite(final int position) {
        final DataRow row = items.get(position);
        final String contentId = row.getValue("id");
        final String contentGUID = row.getValue("content_guid");
        final String dataType = row.getValue("type");
        final String controller = row.getValue("controller");

        if (!Utils.isEmpty(controller) && ConfigurationManager.detailControllersToActivities.containsKey(controller)) {
            String activityName = ConfigurationManager.detailControllersToActivities.get(controller);
            if (activityName != null) {
                try {
                    // The activity class name is the app package plus the mapped name, for example
                    // "pkg" and "Detail" give "pkg.Detail".
                    String name = context.getPackageName()+"."+activityName;
                    Class<?> c = Class.forName(name);
                    Intent intent = new Intent(context, c);
                    // Without a content_guid, the activity still starts, but with no extras at
                    // all.
                    if (!Utils.isEmpty(contentGUID)) {
                        intent.putExtra(IntentExtras.get("guid"), contentGUID);
                        intent.putExtra(IntentExtras.get("initiator"), AppSections.FAVORITES);
                        intent.putExtra(IntentExtras.get("id"), contentId);
                        // A numeric type string such as "3" gives 3, and a non-numeric one such as
                        // "photos" gives 0. A numeric string too large for an int makes parseInt
                        // throw, and the catch below logs it.
                        intent.putExtra(IntentExtras.get("itemType"), Utils.isNumeric(dataType) ? Integer.parseInt(dataType) : 0);
                        intent.putExtra(IntentExtras.get("controller"), controller);
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure, such as an unknown class, is only logged, and no screen opens.
                    Logger.logd(TAG, "Error starting activity from Favorites: " + e.getMessage()+" "+e.toString());
                }
            }
        }
    }
}
