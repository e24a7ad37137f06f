/*
 * Fragment that builds a table of buttons, two per row, from the sound list held by
 * CatSoundsActivity.soundsCatsOne, and plays the tapped sound through one MediaPlayer it keeps.
 * onCreateView sets the context before the table is built, because the rows, the inflater and the
 * screen-size helpers all use it. Each tap first asks the shared counter's clickCount, and a true
 * result opens AdsActivity instead of playing. A long press opens a context menu whose items carry
 * the button's list index. onPause stops playback, and the next PlaySound call releases that
 * player.
 */
package com.melrerel.funnycatsounds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;

import java.util.ArrayList;
import java.util.HashMap;

public class CatsOneFrag extends Fragment implements AdapterView.OnItemClickListener{

	private ImageView playing;
	private static final int MENU_RINGTONE = 0;
	private static final int MENU_NOTIFICATION = 1;
	private static final int MENU_ALARM = 2;
	private ListView lv_catOne;
	/**
	 * Static, so every instance of this fragment shares one counter object.
	 */
	public static CatSoundsActivity counter = new CatSoundsActivity();
	private MediaPlayer mp = null;
	/**
	 * Resource id of the last sound given to PlaySound; when the new id equals it, PlaySound takes
	 * the stop branch.
	 */
	private int oldI;
	private Context con;
	/**
	 * Replaced in onCreateView by a reference to CatSoundsActivity.soundsCatsOne; each entry maps
	 * "title" to the button label and "resource" to a raw resource name.
	 */
	private static ArrayList<HashMap<String, String>> soundsCatsOne = new ArrayList<HashMap<String,String>>();
	private View buttonPressedView;
	private View catOneView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		catOneView = inflater.inflate(R.layout.testtable, null);
		// Must run before displayResultList, which reads con through getWidth, getHeight, the new
		// rows and the button inflater.
		con = getActivity().getApplicationContext();
		soundsCatsOne = CatSoundsActivity.soundsCatsOne;
		displayResultList();
		return catOneView;
	}

	private void displayResultList() {
		TableLayout tl = (TableLayout)catOneView.findViewById(R.id.tbbutton);
		int s= soundsCatsOne.size();
		int c2 = 0;
		int height = getHeight();
		int width = getWidth();

		// c2 advances by two per row and the c2 <= s-1 guard keeps it inside the list, so rows
		// after the last sound hold no buttons; with five sounds the filled rows hold indexes 0-1,
		// 2-3 and 4.
		for (int f=0; f<=s; f++){
			TableRow tr = new TableRow(con); 
			// Sized from the whole display, so a 1080x1920 pixel screen gives each button 540-15 =
			// 525 by 384-50 = 334.
			TableRow.LayoutParams p1 = new TableRow.LayoutParams(width/2-15, height/5-50);

			// two buttons per row
			for(int c=0; c<=1; c++)
			{
				if(c2 <= s-1)
				{
					Button b = (Button)(LayoutInflater.from(con).inflate(R.layout.buttonstyle, null));
					String title = soundsCatsOne.get(c2).get("title");
					// The list index doubles as the view id, which onClick and onCreateContextMenu
					// read back to find the sound.
					b.setId(c2);
					b.setText(""+title);
					b.setTextSize(17);
					b.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int item = v.getId();
							HashMap<String, String> itemHash = soundsCatsOne.get(item);
							if(counter.clickCount()){
								Intent adsIntent = new Intent(
										con,
										AdsActivity.class
										);
								startActivity(adsIntent);
							} else {
								String Res = itemHash.get("resource");
								PlaySound(Res, playing);
							}

						}
					});
					registerForContextMenu(b);
					tr.addView(b,p1);
				}
				c2++;
			}
			tl.addView(tr);
		}




	}

	private void PlaySound(String play, ImageView playing) {
		try {
			// getIdentifier returns 0 when no raw resource has this name; MediaPlayer.create then
			// returns null, the following call throws, and the catch below logs it.
			int newI = getResources().getIdentifier(play, "raw", con.getPackageName());

			// Tapping the sound that is playing stops it: the new player is prepared but not
			// started, so the next tap falls to the last branch, which releases it and starts a
			// fresh one.
			if (mp != null && mp.isPlaying() && oldI == newI) {
				mp.stop();
				Log.d("Tag------->", "player is stopped");
				mp.release();
				Log.d("TAG------->", "player is released.");
				mp = MediaPlayer.create(con, newI);
			} else if (mp != null && mp.isPlaying()){
				Log.d("TAG------->", "player is running");
				mp.stop();
				Log.d("Tag------->", "player is stopped");
				mp.release();
				Log.d("TAG------->", "player is released");
				mp = MediaPlayer.create(con, newI);
				mp.start();

			} else {
				// Reached when nothing plays, including after onPause stopped the old player, which
				// is released before it is replaced.
				if (mp != null) {
					mp.release();
				}
				mp = MediaPlayer.create(con, newI);
				mp.start();
			}
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {					
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			oldI = newI;
		} catch(Exception e) {
			Log.d("TAG------->", "Fail");
		}
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume and places the PollFish panel at the bottom left of the activity.
		PollFish.init(getActivity(), "YOUR_POLLFISH_API_KEY", Position.BOTTOM_LEFT, 0);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Set as...");
		// The group id is the button's list index, so a chosen item identifies which sound it
		// applies to.
		menu.add(v.getId(), MENU_RINGTONE, 0, "Ringtone");
		menu.add(v.getId(), MENU_NOTIFICATION, 0, "Notification");
		menu.add(v.getId(), MENU_ALARM, 0, "Alarm");

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The isPlaying check means a pause with no player or an idle player changes nothing.
			if (mp != null && mp.isPlaying()) {
				Log.d("TAG------->", "player is running");
				mp.stop();
				Log.d("Tag------->", "player is stopped");
			}
		} catch(Exception e) {
			Log.d("TAG------->", "Fail");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	public int getWidth()
	{
		// Reads the full default display size in pixels, not the fragment's bounds, and relies on
		// con already being set.
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		return width;
	}
	
	public int getHeight()
	{
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;
		return height;
	}
}
