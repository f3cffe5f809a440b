/*
 * One activity that acts either as the level selector or as the game screen, depending on the
 * "level" number in its launching Intent (0 means selector). In selector mode onCreate builds a
 * Gallery whose adapter SetLevelAdaptor swaps between the main menu, training levels, levels,
 * records and a settings form. Choosing a level starts a new instance of this class through
 * LoadLevel. In game mode onCreate builds the GL surface, renderer, sound and a Level, and
 * registers EventManager handlers that show pause, countdown and finish overlays, where setUpTimes
 * fills in the run, record and local best times. Skip tokens, the sound switch and tutorial
 * progress are kept in one SharedPreferences file, and tokens are granted at random when an ad
 * presents its screen.
 */
package com.alvizo.android.motoxtreme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;
import com.heyzap.sdk.HeyzapButton;
import com.heyzap.sdk.HeyzapLib;
import com.belmetix.mobile.sdk.AdManagerFactory;
import com.belmetix.mobile.sdk.IAdManager;

import java.util.Locale;
import java.util.Random;

public class MotoXtreme extends Activity {

	/**
	 * Name of the SharedPreferences file behind every stored setting here: silentMode,
	 * SkipTokenCount, numAdTokenRecieved, lastAdClick, AlreadyDisplayedTokenMessage, Tute,
	 * cameraScale and timeMulti.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	
	/**
	 * Handlers are registered on this only in game mode, and the same instance is handed to Level,
	 * which raises the events.
	 */
	private final EventManager eventManager = new EventManager();
	
	private SoundManager soundManager;

	private SimpleGLRenderer spriteRenderer;

	/**
	 * Created only when levelIndex is not 0, so in selector mode it stays null and every
	 * forwarding method checks it first.
	 */
	private Level screen;
	private MyGLSurfaceView mGLSurfaceView;
	private LevelFinshTimeDB db;

	private Random rand = new Random();
	
	/**
	 * 0 selects selector mode; numbers above 1000000 are training levels (1000001 is training 1),
	 * and other positive numbers are ordinary levels.
	 */
	private int levelIndex;

	private OnlineTimes onlineTimes;
	
	private int tuteIndex = 0;
	
	/**
	 * Stays -1 below API level 8; otherwise it holds the display rotation, which is passed with
	 * each sensor event to Level.
	 */
	private int rotation = -1;
	
	/**
	 * Works out the physical diagonal from pixels divided by dots per inch, e.g. 1280x800 at 160
	 * dpi gives 8 by 5 inches and a diagonal of about 9.4, so the tablet layout is chosen.
	 */
	static boolean isScreenSizeXlarge(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		double x = metrics.widthPixels / metrics.xdpi;
		double y = metrics.heightPixels / metrics.ydpi;
		double diagonalInches = Math.sqrt(x * x + y * y);
		return diagonalInches > 7;
	}

	public void TouchEvent(MotionEvent event, int w, int h) {
		if (screen != null) {
			screen.TouchEvent(event, w, h);
		}
	}
	
	/**
	 * Which view the selector shows, matching the SetLevelAdaptor cases: 0 main menu, 1 training,
	 * 2 levels, 3 records, 4 settings; it stays 0 in game mode.
	 */
	private int CurrentAdaptor = 0;
	private LevelAdapter levelAdapter;
	private LevelAdapter trainingLevelAdapter;
	private RecordAdapter recordAdapter;
	private MainSelectAdapter mainSelectAdapter;

	/**
	 * Starts a fresh instance of this same activity carrying the level number, which makes that
	 * instance take the game branch of onCreate.
	 */
	public void LoadLevel(final int i) {
		Intent game = new Intent(this, MotoXtreme.class);
		game.putExtra("level", i);
		startActivity(game);
	}

	public void ApplySensorEvents(SensorEvent sensorEvent) {
		if (screen != null) {
			screen.ApplySensorEvents(sensorEvent,rotation);
		}
	}

	private boolean displayedTrainingInfo = false;
	
	@Override
	protected void onPause() {
		// The level is paused before the framework pause so it stops while the surface is still
		// valid.
		if (screen != null) {
			screen.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In game mode this call changes nothing, because the token icons are only updated when
		// levelIndex is 0.
		onSkipTokenCountChanged();
		newAd();
	}
	
	@Override
	protected void onDestroy() {
		AdView adView = (AdView) findViewById(R.id.ad);
		adView.destroy();
		// The sound pool exists only in game mode, so it is released only when a SoundManager was
		// built.
		if (soundManager != null && soundManager.soundPool != null) {
			soundManager.soundPool.release();
		}
		
		db.close();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// When the selector regains focus, for example after a launched level finishes, both level
		// adapters reread their records so new times appear.
		if (hasFocus) {
			if (levelAdapter != null) {
				levelAdapter.updateAllRecords();
			}
			if (trainingLevelAdapter != null) {
				trainingLevelAdapter.updateAllRecords();
			}
		}
	}

	/**
	 * Elapsed-realtime stamp of the last granted skip token, persisted so the 15 minute spacing
	 * survives restarts.
	 */
	private long lastAdClick;
	/**
	 * Number of tokens ever granted; each one lowers the chance of the next grant and of the token
	 * dialog.
	 */
	private int numAdTokenRecieved;
	/**
	 * Uptime of the last ad request; starting at 0 means the first request needs an uptime above
	 * 30 seconds.
	 */
	private long lastAdTime = 0L;
	private void newAd() {
		AdView adView = (AdView) findViewById(R.id.ad);
		if (adView != null) {
			// The uptime < lastAdTime test lets a request through if the clock value has gone
			// backwards.
			long uptime = SystemClock.uptimeMillis();
			// request a new ad at most every 30 seconds
			if (uptime < lastAdTime || uptime > lastAdTime + (1000 * 30)) {
				AdRequest adRequest = new AdRequest();
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
				adRequest.setLocation(lastKnownLocation);
				adView.loadAd(adRequest);
				lastAdTime = uptime;
			}
		}
	}
	
	/**
	 * Called when an ad presents its screen. At most one grant per 15 minutes (900000 ms), and a
	 * grant is always allowed when the stored stamp is later than now, as after a reboot. The
	 * chance is 1/(2n+1) for n earlier grants, floored at 1/10: n=0 always grants, n=1 gives 1/3,
	 * n=2 gives 1/5, and n=5 gives 11, capped to 10. Only a successful roll updates lastAdClick,
	 * so a failed roll can be retried on the next ad.
	 */
	public void TryToGiveToken() {
		long realTime = SystemClock.elapsedRealtime();
		
		if (realTime - lastAdClick > (1000 * 60 * 15) || lastAdClick > realTime) {
			if (numAdTokenRecieved < 0) {
				numAdTokenRecieved = 0;
			}
			float nextFloat = rand.nextFloat();
			float smaller = (numAdTokenRecieved * 2) + 1;
			if (smaller > 10) {
				smaller = 10;
			}
			float p = 1f / smaller;
			if (nextFloat < p) {
				lastAdClick = realTime;
				AddSkipToken();
			}
		}
	}
	private int skipTokenCount;
	public int GetSkipTokenCount() {
		return skipTokenCount;
	}
	/**
	 * The count is capped at 3, while numAdTokenRecieved still rises even when the cap discards
	 * the token. All three values are committed synchronously so they match what onCreate reads
	 * back.
	 */
	private void AddSkipToken() {
		skipTokenCount++;
		numAdTokenRecieved++;
		
		if (skipTokenCount > 3) {
			skipTokenCount = 3;
		}
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("SkipTokenCount", skipTokenCount);
		editor.putInt("numAdTokenRecieved", numAdTokenRecieved);
		editor.putLong("lastAdClick", lastAdClick);
		editor.commit();
		
		onSkipTokenCountChanged();
	}
	/**
	 * Does nothing at zero, so the count never goes negative; only the count is written back.
	 */
	public void UseSkipToken() {
		if (skipTokenCount > 0) {
			skipTokenCount--;
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();

			editor.putInt("SkipTokenCount", skipTokenCount);
			editor.commit();
			
			onSkipTokenCountChanged();
		}
	}
	
	/**
	 * Shows icon k when at least k tokens are held, e.g. 2 tokens show icons 1 and 2 and hide icon
	 * 3; only the selector layouts are touched.
	 */
	public void onSkipTokenCountChanged() {
		if (levelIndex == 0) {
			if (skipTokenCount > 2) {
				findViewById(R.id.skiptoken3).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.skiptoken3).setVisibility(View.INVISIBLE);
			}
			if (skipTokenCount > 1) {
				findViewById(R.id.skiptoken2).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.skiptoken2).setVisibility(View.INVISIBLE);
			}
			if (skipTokenCount > 0) {
				findViewById(R.id.skiptoken1).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.skiptoken1).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Does nothing if view i is already shown. Case 0 restores the main menu at position 1 and
	 * hides settings. Cases 1 to 3 only swap the Gallery adapter and leave visibility alone. Case
	 * 4 hides the Gallery and fills the settings form with the stored name. The send button saves
	 * the typed name and returns to case 0.
	 */
	public void SetLevelAdaptor(int i) {
		if (CurrentAdaptor != i) {
			CurrentAdaptor = i;
			switch(i) {
			case 0:
				Gallery g = (Gallery) findViewById(R.id.gallery);
				g.setAdapter(mainSelectAdapter);
				g.setSelection(1);
				
				findViewById(R.id.gallery).setVisibility(View.VISIBLE);
				findViewById(R.id.settings).setVisibility(View.GONE);
				break;
			case 1:
				((Gallery) findViewById(R.id.gallery)).setAdapter(trainingLevelAdapter);
				break;
			case 2:
				((Gallery) findViewById(R.id.gallery)).setAdapter(levelAdapter);
				break;
			case 3:
				((Gallery) findViewById(R.id.gallery)).setAdapter(recordAdapter);
				break;
			case 4:
				findViewById(R.id.gallery).setVisibility(View.GONE);
				findViewById(R.id.settings).setVisibility(View.VISIBLE);
				
				final EditText et= (EditText)findViewById(R.id.setting_username);
				et.setText(onlineTimes.GetName());
				Button buttonSend = (Button)findViewById(R.id.setting_send);
				buttonSend.setOnClickListener(new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
			        	String text = et.getText().toString();
			        	onlineTimes.SetName(text);
			        	
			        	SetLevelAdaptor(0);
			        }
				});
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		
		// A first Back press inside any selector sub-view returns to the main menu instead of
		// leaving. In game mode CurrentAdaptor is always 0, so Back keeps its default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) 
        {
			if (CurrentAdaptor != 0) {
				SetLevelAdaptor(0);
				ret = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
        } else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	private void ShowFullScreenAd() {
		// Starts true and becomes false only for a non-empty default country code other than the
		// US one; a missing or empty code, or any exception, keeps the offer screen.
		boolean usa = true;
		
		
		
		try {
			Locale l = Locale.getDefault();
			if(l != null) {
				String country = l.getCountry();
				if(country != null && country.length() > 0) {
					if(country.compareToIgnoreCase(Locale.US.getCountry()) == 0)
						usa = true;
					else
						usa = false;
				}
			}
		}
		catch(Exception e) {}
		
		if(usa) {
			IAdManager adManager = AdManagerFactory.createInstance(getApplication());
			adManager.startMultiOfferActivity();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		db = new LevelFinshTimeDB(this);

		Intent callingIntent = getIntent();
		// Without the extra, levelIndex is 0 and the activity runs as the selector.
		levelIndex = callingIntent.getIntExtra("level", 0);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		
		boolean silent = settings.getBoolean("silentMode", false);
		// A first run starts with one skip token.
		skipTokenCount = settings.getInt("SkipTokenCount", 1);
		numAdTokenRecieved = settings.getInt("numAdTokenRecieved", 0);
		lastAdClick = settings.getLong("lastAdClick", 0);
		
		
		// The last flag is true only for a fresh, non-restored start of the selector.
		onlineTimes = new OnlineTimes(settings, db, (levelIndex == 0) && (savedInstanceState == null));

		// The rotation call is kept inside ApiLevel8Only so it is reached only on API 8 or later.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		if (sdkVersion >= 8) {
			WindowManager mWindowMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			rotation = ApiLevel8Only.getDisplayRotation(mWindowMgr.getDefaultDisplay());
		}
		
		if (levelIndex == 0) {
			// The full-screen offer appears only on a fresh launch, not when the activity is
			// recreated from saved state.
			if (savedInstanceState == null) {
				ShowFullScreenAd();
			}

			HeyzapLib.load(this, false);
			
			if (isScreenSizeXlarge(this)) {
				setContentView(R.layout.levelselectortab);
			} else {
				setContentView(R.layout.levelselector);
			}

			HeyzapButton hzb = (HeyzapButton) findViewById(R.id.heyzap);
			hzb.setOnClickListener(new View.OnClickListener() {

		        // Calls the Heyzap checkin flow
		        @Override
		        public void onClick(View v) {
		            HeyzapLib.checkin(MotoXtreme.this);
		        }

		    });
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			
			// With no tokens on a fresh start, the token dialog is shown with odds 1 in 5(n+1)
			// before it has ever appeared and 1 in 30(n+1) afterwards. For example, n=1 after one
			// showing gives nextInt(60), a 1 in 60 chance. The local int shadows the Random field,
			// hence this.rand below.
			boolean alreadyDisplayedTokenMessage = settings.getBoolean("AlreadyDisplayedTokenMessage", false);
			if (skipTokenCount == 0 && savedInstanceState == null) {
				int rand = (alreadyDisplayedTokenMessage) ? 30 : 5;
				rand = rand * (numAdTokenRecieved + 1);
				
				if (this.rand.nextInt(rand) == 0) {
					Intent intent = new Intent(this, DialogActivity.class);
					startActivity(intent);
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("AlreadyDisplayedTokenMessage", true);
					editor.commit();
				}
			}
			
			final Gallery g = (Gallery)findViewById(R.id.gallery);
			g.setOnItemSelectedListener(new AnimatedSelectionListener(AnimationUtils.loadAnimation(this, R.anim.wave_scale)));
			g.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Clicks only navigate from the main menu: item p opens view p+1 of
					// SetLevelAdaptor; inside a list they do nothing here.
					if (CurrentAdaptor == 0) {
						SetLevelAdaptor(position + 1);
					}
				}
			});
			
			levelAdapter = new LevelAdapter(this, db, 35, 0, true, "Level");
			// The 1000000 argument matches the offset this class uses for training level numbers.
			trainingLevelAdapter = new LevelAdapter(this, db, 10, 1000000, false, "Training");
			recordAdapter = new RecordAdapter(this, db, 35, onlineTimes);
			mainSelectAdapter = new MainSelectAdapter(this);
			
			g.setAdapter(mainSelectAdapter);
			g.setSelection(1);

			final ToggleButton tb = (ToggleButton) findViewById(R.id.musicButton);

			// The listener is attached before setChecked, so a state change made by restoring the
			// saved preference also sets the background and rewrites silentMode.
			tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						tb.setBackgroundResource(R.drawable.music);
					} else {
						tb.setBackgroundResource(R.drawable.mute);
					}

					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("silentMode", !isChecked);
					editor.commit();
				}
			});
			tb.setChecked(!silent);
			
			onSkipTokenCountChanged();
			
			AdView adView = (AdView) findViewById(R.id.ad);
			AdListener adListener = new AdListener() {
				@Override
				public void onReceiveAd(Ad arg0) {
				}
				
				@Override
				public void onPresentScreen(Ad arg0) {
					TryToGiveToken();
				}
				
				@Override
				public void onLeaveApplication(Ad arg0) {
				}
				
				@Override
				public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
				}
				
				@Override
				public void onDismissScreen(Ad arg0) {
				}
			};
			adView.setAdListener(adListener);
		} else {

				// Game mode: sound, layout, GL surface and renderer must exist before the Level
				// constructed further down receives them.
				soundManager = new SoundManager(this);
				soundManager.setSilent(silent);
				if (isScreenSizeXlarge(this)) {
					setContentView(R.layout.maintab);
				} else {
					setContentView(R.layout.main);
				}

			        mGLSurfaceView = (MyGLSurfaceView) findViewById(R.id.glsurfaceview);
			        mGLSurfaceView.init(this);
				    
				    // Stored as a float and widened to double for the renderer; 1 when never set.
				    double cameraScale = settings.getFloat("cameraScale", 1f);
				    spriteRenderer = new SimpleGLRenderer(this, cameraScale);
				    
				// Handlers for the events that Physics and Level raise through eventManager. CLOSE
				// stops sound 4 and closes the game, PAUSE shows the pause overlay, START hides
				// the overlay, COUNTDOWN shows the countdown overlay, and FAIL and COMPLETE show
				// the finish screen with times.
				eventManager.addEventHandler(EventManager.CLOSE, new Runnable() {
					@Override
					public void run() {
						soundManager.stopSound(4);
						finish();
					}
				});
				
				eventManager.addEventHandler(EventManager.PAUSE, new Runnable() {
					@Override
					public void run() {
						View view = findViewById(R.id.menu_overlay);
						view.setVisibility(View.VISIBLE);
						view.setBackgroundColor(getResources().getColor(R.color.pause_background));
						
						newAd();
						
						soundManager.stopSound(4);
						
						
						TextView text = (TextView) findViewById(R.id.text);
						// PAUSE reuses the shared overlay text at 96 dip and hides the finish-only
						// buttons, list and record.
						text.setText(R.string.pause);
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 96);
						text.setVisibility(View.VISIBLE);
						findViewById(R.id.menubutton).setVisibility(View.GONE);
						findViewById(R.id.retrybutton).setVisibility(View.GONE);
						findViewById(R.id.score_list).setVisibility(View.GONE);
						findViewById(R.id.textRecord).setVisibility(View.GONE);

						Runtime.getRuntime().gc();
					}
				});

				eventManager.addEventHandler(EventManager.START, new Runnable() {
					@Override
					public void run() {
						View view = findViewById(R.id.menu_overlay);
						view.setVisibility(View.GONE);
					}
				});
				eventManager.addEventHandler(EventManager.COUNTDOWN, new Runnable() {
					@Override
					public void run() {
						View view = findViewById(R.id.menu_overlay);
						view.setVisibility(View.VISIBLE);
						view.setBackgroundColor(getResources().getColor(R.color.countdown_background));
						
						TextView text = (TextView) findViewById(R.id.text);
						text.setVisibility(View.INVISIBLE);
						
						findViewById(R.id.textRecord).setVisibility(View.GONE);
						
						Runtime.getRuntime().gc();
					}
				});
				eventManager.addEventHandler(EventManager.FAIL, new Runnable() {
					@Override
					public void run() {
						View view = findViewById(R.id.menu_overlay);
						view.setVisibility(View.VISIBLE);
						view.setBackgroundColor(getResources().getColor(R.color.pause_background));

						newAd();

						String myScore = setUpTimes();

						TextView text = (TextView) findViewById(R.id.text);
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
						
						// Training numbers are shown relative to the offset, e.g. 1000003 is
						// titled "Training 3".
						if (levelIndex > 1000000) {
							text.setText("Training " + (levelIndex - 1000000) + "\n" + myScore);
						} else {
							text.setText("Level " + levelIndex + "\n" + myScore);
						}
						text.setVisibility(View.VISIBLE);

						findViewById(R.id.menubutton).setVisibility(View.VISIBLE);
						findViewById(R.id.retrybutton).setVisibility(
								View.VISIBLE);

						Runtime.getRuntime().gc();
					}
				});

				AdView adView = (AdView) findViewById(R.id.ad);
				AdListener adListener = new AdListener() {
					@Override
					public void onReceiveAd(Ad arg0) {
					}
					
					@Override
					public void onPresentScreen(Ad arg0) {
						TryToGiveToken();
					}
					
					@Override
					public void onLeaveApplication(Ad arg0) {
					}
					
					@Override
					public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
					}
					
					@Override
					public void onDismissScreen(Ad arg0) {
					}
				};

				adView.setAdListener(adListener);
				
				findViewById(R.id.menubutton).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// Finishing returns to the activity underneath, normally the
								// selector that started this level.
								finish();
							}
						});

				findViewById(R.id.retrybutton).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {

								screen.Reset();

							}
						});
				
				final TextView text = (TextView) findViewById(R.id.text);
				
				// tuteIndex drives the overlay taps. With the tutorial pending, taps move through
				// help steps 1 to 5, and step 6 hides the overlay and stores Tute as false.
				// Training levels then first show their info text and step back to 5, so one more
				// tap is needed. With the tutorial done, training levels start at 5 with the info
				// already shown, and ordinary levels start at 6 with no overlay set up here.
				boolean tute = settings.getBoolean("Tute", true);
				// training levels are numbered from 1000001 and always show their info text
				if (!tute && !(levelIndex > 1000000)) {
					tuteIndex = 6;
				} else {

					text.setVisibility(View.VISIBLE);
					text.setText(R.string.point_of_game);
					text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);

					final View view = findViewById(R.id.menu_overlay);
					view.setBackgroundColor(getResources().getColor(R.color.help_background));

					
					
					if (!tute) {
						tuteIndex = 5;
						displayedTrainingInfo = true;

						String[] t = getResources().getStringArray(R.array.training_string_array);
						// The array is indexed from the first training level, so 1000001 reads
						// entry 0.
						text.setText(t[levelIndex - 1000001]);
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
					} 
					View.OnClickListener cl = new View.OnClickListener() {

						public void onClick(View v) {
							tuteIndex++;

							switch (tuteIndex) {
							case 1:
								text.setText(R.string.help_accelerate);
								break;
							case 2:
								text.setText(R.string.help_brake);
								break;
							case 3:
								text.setText(R.string.help_uturn);
								break;
							case 4:
								text.setText(R.string.help_tilt);
								break;
							case 5:
								text.setText(R.string.help_pause);
								break;
							default:
								if ((levelIndex > 1000000) && !displayedTrainingInfo) {
									displayedTrainingInfo = true;
									
									String[] t = getResources().getStringArray(R.array.training_string_array);
									text.setText(t[levelIndex - 1000001]);
									// Stepping back means the next tap lands in this default
									// branch again, now with the info marked as shown, and hides
									// the overlay.
									--tuteIndex;
									text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
									break;
								}
								
								text.setVisibility(View.INVISIBLE);

								text.setText(R.string.pause);
								text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 96);
								view.setBackgroundColor(getResources().getColor(R.color.pause_background));

								SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("Tute", false);

								// Making the overlay unclickable stops later taps from reaching
								// this listener once the tutorial is over.
								view.setClickable(false);
								editor.commit();
								break;
							}
						}
					};
					view.setOnClickListener(cl);
				}

				ProfileRecorder.sSingleton.resetAll();
				

				if (levelIndex != 0) {
					double timeMulti = settings.getFloat("timeMulti", 1f);
					WindowManager mWindowMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
					Display display = mWindowMgr.getDefaultDisplay();
					// Width over height, e.g. 800x480 gives about 1.667; the Level receives it
					// with the stored time multiplier.
					double aspectRatio = (double) display.getWidth() / display.getHeight();
					screen = new Level(getResources(), getAssets(), mGLSurfaceView, spriteRenderer, levelIndex, eventManager, soundManager, db, aspectRatio, timeMulti);
				}
				eventManager.addEventHandler(EventManager.COMPLETE, new Runnable() {
					@Override
					public void run() {
						View view = findViewById(R.id.menu_overlay);
						view.setVisibility(View.VISIBLE);
						view.setBackgroundColor(getResources().getColor(R.color.pause_background));

						newAd();

						String myScore = setUpTimes();

						TextView text = (TextView) findViewById(R.id.text);
						text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
						
						if (levelIndex > 1000000) {
							text.setText("Training " + (levelIndex - 1000000) + "\n" + myScore);
						} else {
							text.setText("Level " + levelIndex + "\n" + myScore);
						}
						text.setVisibility(View.VISIBLE);

						findViewById(R.id.menubutton).setVisibility(
								View.VISIBLE);
						findViewById(R.id.retrybutton).setVisibility(
								View.VISIBLE);

						Runtime.getRuntime().gc();
					}
				});

				mGLSurfaceView.setRenderer(spriteRenderer);
				// The renderer is attached before the level is activated, and both need the Level
				// built above.
				screen.setActive();

				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// Restoring comes after the Level exists so saved state can be written into it.
				RestoreInstanceState(savedInstanceState);

				Runtime.getRuntime().gc();
		}
	}

	@SuppressWarnings("deprecation")
	public String setUpTimes() {
		String myScore;
		
		long time = screen.time;
		if (time < 0)
		{
			myScore = "--:--.---";
		} else {
			long mins = time / (1000 * 60);
			long sec = (time / 1000) % 60;
			long millis = time % 1000;
			myScore = String.format("%02d:%02d.%03d", mins, sec, millis);
		}
		
		SQLiteDatabase sq = db.getReadableDatabase();
		
		// Training levels never look up or show an online record.
		if (levelIndex < 1000000) {
			Cursor cursor = null;

			try {
				cursor = sq.query("onlinetimes", new String[] { "leveltime", "username" }, "level=?", new String[] { "" + levelIndex }, null, null, "leveltime ASC", "1");
			} catch (Exception e) {
				// If the query throws, the cursor stays null and the record falls back to this
				// run.
				e.printStackTrace();
			}

			long recordTime = screen.time;
			String recordUserName = onlineTimes.GetName();
			// With no online row, the record falls back to this run and the current user name. A
			// faster positive run then replaces the online time and name.
			if (cursor != null && cursor.moveToNext()) {
				recordTime = cursor.getLong(0);
				recordUserName = cursor.getString(1);
			}
			
			if (screen.time > 0 && screen.time < recordTime) {
				recordTime = screen.time;
				recordUserName = onlineTimes.GetName();
			}
			
			// A non-positive record is hidden, e.g. with no online row after a run whose time is
			// -1.
			if (recordTime > 0) {
				long mins = recordTime / (1000 * 60);
				long sec = (recordTime / 1000) % 60;
				long millis = recordTime % 1000;

				String rec = String.format("World Record\n%s\n%02d:%02d.%03d", recordUserName, mins, sec, millis);
				TextView tv = (TextView) this.findViewById(R.id.textRecord);
				tv.setText(rec);
				tv.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.textRecord).setVisibility(View.GONE);
			}
			if (cursor != null) {
				cursor.close();
			}
		} else {
			findViewById(R.id.textRecord).setVisibility(View.GONE);
		}
		
		// 5999999 ms is 99:59.999, the largest time the two-digit minute field can show; rows at
		// or above it are left out.
		long minTime = 60000 * 100 - 1;
		
		Cursor cursor = sq.query("leveltimes", new String[] { "leveltime" }, "level=? and leveltime<?",
				new String[] { "" + levelIndex, "" + minTime }, null, null, "leveltime ASC", "99");

		String[] scores;
		
		ListView lv = (ListView)findViewById(R.id.score_list);
		
		// An empty result counts as after-last, so that case shows an empty list and hides the
		// view.
		if (!cursor.isAfterLast()) {
			scores = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				long time1 = cursor.getLong(0);
				// Rows come in ascending order, so the first row lowers minTime to the best stored
				// time, which the upload test below compares against.
				if (time1 < minTime)
					minTime = time1;

				long mins = time1 / (1000 * 60);
				long sec = (time1 / 1000) % 60;
				long millis = time1 % 1000;
				// Entries are numbered from 1, e.g. the best time reads "1)  00:45.120".
				scores[i] = (i + 1) + ")  " + String.format("%02d:%02d.%03d", mins, sec, millis);
				i++;
			}

			lv.setVisibility(View.VISIBLE);
		} else {
			scores = new String[0];
			findViewById(R.id.score_list).setVisibility(View.GONE);
		}
		cursor.close();
		sq.close();

		// A run equal to the best stored time also passes this test.
		if (screen.time <= minTime && screen.time > 0 && levelIndex < 1000000) {
			onlineTimes.uploadTime(levelIndex, (int)screen.time);
		}
		
		// The adapter gets the run's formatted time and a colour, which it uses to set this run
		// apart in the list.
		ArrayAdapter<String> adapter = new ScoresAdapter(this, R.layout.list_item, scores, myScore, getResources().getColor(R.color.my_score));
		lv.setAdapter(adapter);
		
		return myScore;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (screen != null) {
			// The level writes its state before the framework saves the view state.
			screen.onSaveInstanceState(savedInstanceState);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
	private void RestoreInstanceState(Bundle savedInstanceState) {
		// An empty or missing bundle is skipped, and in selector mode screen is null, so nothing
		// is restored.
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			
			if (screen != null) {
				screen.RestoreInstanceState(savedInstanceState);
			}
		}
	}
}
