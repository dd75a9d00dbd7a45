/*
 * Hosts the soundboard. A navigation drawer lists the labels of drawer_item_list and swaps one of
 * three sound fragments into content_frame, while the action bar carries stop, repeat and help
 * actions that act on SoundManager. onCreate builds the drawer, its toggle and the first fragment,
 * then runs mouchard, which can close the activity once a stored end value is reached. Volume keys
 * are intercepted in dispatchKeyEvent so they change the music stream, and the back key stops
 * playback before finishing.
 */
package com.mibelix.lebledart;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
	
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Drawer labels; their order must match the positions switched on in selectItem: 0
	 * SoundFrancaisFragment, 1 SoundEnglishFragment, 2 SoundBledartFragment.
	 */
	private String[] drawerItem;
	private CharSequence mTitle;
	private CharSequence mDrawerTitle;
	/**
	 * Fetched once in onCreate; dispatchKeyEvent reads it for every volume key.
	 */
	private AudioManager audioManager; //variable pour traiter les appuies sur les boutons volume

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		getActionBar().setCustomView(R.layout.actionbar_custom);
		// The custom view from actionbar_custom is shown next to the home icon, and
		// DISPLAY_HOME_AS_UP makes that icon act as the drawer button.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        getActionBar().setIcon(R.drawable.ic_drawer);
        
    	mTitle = mDrawerTitle = getResources().getString(R.string.app_name);
    	drawerItem = getResources().getStringArray(R.array.drawer_item_list);
    	mDrawerLayout =  (DrawerLayout) findViewById(R.id.drawer_layout);
    	mDrawerList = (ListView) findViewById(R.id.left_drawer);
    	
    	//définir une ombre pour le drawer
    	mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    	
    	//remplir le drawer avec les items
    	mDrawerList.setAdapter(new ArrayAdapter<String> (this,R.layout.drawer_list_item,drawerItem));
    	
    	//ajouter un clickListener pour les items du drawer
    	mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    	
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	getActionBar().setHomeButtonEnabled(true);
    	
       	//création du mDrawerToggle pour la gestion des titres de l'action bar
       	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic, R.string.app_name, R.string.app_name){
       	
       		//quand le drawer est fermé
       		@Override
       		public void onDrawerClosed(View view){
       		
       			// Both drawer states set the same app_name title; invalidateOptionsMenu makes the
       			// system call onPrepareOptionsMenu again.
       			getActionBar().setTitle(R.string.app_name);
       			invalidateOptionsMenu(); // onPrepareOptionsMenu
       		}
       	
       		//quand le drawer est ouvert
       		@Override
       		public void onDrawerOpened(View drawerView){
       		
       			getActionBar().setTitle(R.string.app_name);
       			invalidateOptionsMenu(); // onPrepareOptionsMenu
       		}
       	};
       	
    	// Registering the toggle as the drawer listener is what makes the overrides above run and
    	// keeps the drawer indicator in step with the drawer.
    	mDrawerLayout.setDrawerListener(mDrawerToggle);
    	
        //sélectionner le premier fragment quand l'application se lance
        if (savedInstanceState == null) {
        	
        	// Only on a fresh start; after recreation the FragmentManager restores the fragment
        	// that was shown, which selectItem(0) would otherwise replace with the French grid.
        	selectItem(0);
        }
        
        
        //surveillance de l'application (si elle se lance en version démo) 
        mouchard(); 
	}
	
   //fonction qui gère les fragments
   private void selectItem(int position){
	   
	   // Positions outside 0 to 2 leave fragment null and take the log branch, but the item is
	   // still checked and the drawer still closes.
	   Fragment fragment = null;
	   //choix du fragment après la sélection d'un item
	   switch(position){
	   
	      case 0:
	    	  
	    	  fragment = new SoundFrancaisFragment();
	    	  break;
	    	  
	      case 1:
	    	  
	    	  fragment = new SoundEnglishFragment();
	    	  break;
	    	  
	      case 2:
	    	  
	    	  fragment = new SoundBledartFragment();
	    	  break;
	    	  	      
	   }
	   
	   if(fragment!=null){
		   
		   //replace the current fragment by the new one
		   FragmentManager fragmentManager = getFragmentManager();
		   fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
	   }
	   else{
		   //error, fragment non créé
		   Log.i("fragment null", "fragment not create");
	   }
	   
	   mDrawerList.setItemChecked(position, true);
	   mDrawerLayout.closeDrawer(mDrawerList);
   }
   
   //listener quand on clique sur un item du drawer
   private class DrawerItemClickListener implements ListView.OnItemClickListener {
	   
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           
    	   selectItem(position);
       }
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
       
	   // Reached through the default branch of dispatchKeyEvent; returning true keeps the default
	   // back handling from also running after playback is stopped and the activity finished.
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
	        
			   SoundManager.stop();
			   finish();
			   return true;
	   }
	   
	   return super.onKeyDown(keyCode, event);
   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		//le toggle gère le bouton home (ouverture du drawer)
		if (mDrawerToggle.onOptionsItemSelected(item)){
            
			return true;
        }
		switch (item.getItemId()) {
        
			//bouton stop
			case R.id.action_stop:
		   
				SoundManager.stop();
				return true;
	    		   
			//bouton repeat		   
	   		case R.id.action_repeat:
	    		   
	    		//désactiver la répétition
	    		if(SoundManager.getRepeat() == true){
	    			   
	    			// The flag and the item's look change together: while repeat is on the icon
	    			// carries a blue MULTIPLY tint and the item is checked, and turning it off
	    			// clears both.
	    			SoundManager.setRepeat(false);
	    			item.getIcon().clearColorFilter();
	    			item.setChecked(false);
	    		}	   
	    		//activer la répétition
	    		else{
	    		   	  
	    			SoundManager.setRepeat(true);
	    			item.getIcon().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);
	    			item.setChecked(true);
	    		}

	    		return true;
		   
	   		//bouton aide
	   		case R.id.action_help:
		   
	    		//création d'une boite de dialogue d'aide
	    		Dialog dialog = new Dialog(this, R.style.HelpDialog);
	    		//set up title
	    		dialog.setTitle(R.string.help);
	    		// A new Dialog with the HelpDialog style and the help layout is built on each tap;
	    		// no reference to it is kept.
	    		dialog.setContentView(R.layout.help);
	    		dialog.show();
	    		
	    		return true;
	    		
	    	default:
	    		    		   
	    		return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	      
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
	        
		return super.onPrepareOptionsMenu(menu);
	}
	    
	@Override
	public void setTitle(CharSequence title) {
		
		mTitle = title;
		// The drawer callbacks overwrite this title with app_name whenever the drawer opens or
		// closes.
		getActionBar().setTitle(mTitle);
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
		
		super.onPostCreate(savedInstanceState);
        // Called after state restoration so the drawer indicator matches whether the drawer came
        // back open or closed.
        mDrawerToggle.syncState();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * On the first launch no "fin" entry exists in the bledartperiode preferences, so the constant
	 * is saved and no check is made; from the next launch on, today's month and day are packed
	 * into a number and compared with the stored one.
	 */
	private void mouchard(){
		
		SharedPreferences eaSP = getSharedPreferences("bledartperiode", MODE_PRIVATE);
		SharedPreferences.Editor eaED = eaSP.edit();
		
		//récupère la date de fin
		String fin = eaSP.getString("fin", "");
		String debut = new String();	
		
		//si la date de fin n'existe pas, sauve date fin 30/06/2015
		if(fin.equals("")){
			
			eaED.putString("fin", "20150630");
			eaED.commit();
		}
		else{
			
			Calendar cal = Calendar.getInstance();
			Date now = cal.getTime();
			
			String num;
			
			// Pads the day of month to two digits, so 7 becomes "07" and the string keeps a fixed
			// width.
			if(String.valueOf(now.getDate()).length() == 1){
				
				num = "0" + String.valueOf(now.getDate());
			}
			else{
				
				num = String.valueOf(now.getDate());
			}
			
			// getMonth is zero-based, hence the +1; the month goes in unpadded between the fixed
			// "20150" prefix and the two-digit day.
			debut = "20150" + (now.getMonth() + 1) + num;
			
			//compare la date de fin et la date du jour
			if(Integer.parseInt(fin) <= Integer.parseInt(debut)){
				
				// Both strings were parsed as ints; once the stored value is not greater than
				// today's number, a toast is shown and the activity finishes.
				Log.i("periode","status nok");
				Toast.makeText(this, "Application Soundbox le Bledart Périmée!!!", Toast.LENGTH_LONG).show();
				finish();
			}
			else{
			
				Log.i("periode","status ok");
			}
		}
	} 
	
    //fonction qui capture les appuies sur les boutons du volume
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	
        // ret stays true for both volume keys, so their ACTION_UP events are consumed as well and
        // never reach the default handling.
        boolean ret = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        
        // Ring and notification volumes are read only for the log lines below.
        int volR = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        int volN = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        int volM = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        switch (keyCode) {
        
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    
                	// Steps the music stream by one whatever stream the system would pick;
                	// FLAG_SHOW_UI brings up the system volume panel.
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volM + 1, AudioManager.FLAG_SHOW_UI);                	
                	Log.i("increase",""+volR+"++"+volN+"++"+volM);
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    
                	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volM - 1, AudioManager.FLAG_SHOW_UI);                	
                	Log.i("decrease",""+volR+"++"+volN+"++"+volM);
                }
                break;

            default:
                
            	// Every other key, back included, takes the normal path, which ends in onKeyDown
            	// above.
            	ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }
}
