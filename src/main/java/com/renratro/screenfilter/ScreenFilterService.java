/*
 * Runs a long-lived service that lays a full-screen, touch-through translucent panel over other
 * apps, plus a small draggable icon whose position sets the panel's alpha. Each start command
 * reads the spinner preferences into fields, then adds, removes or rebuilds the panel, the icon
 * and the foreground notification. The notification's buttons send broadcasts whose action names
 * match these commands. Dragging the icon maps its centre-relative offset to a value from 0 to
 * rgbMax, applies it as the panel's background alpha, and saves it with the icon position on
 * release. Taps outside the panel and repeated presses on the icon show or hide the icon, stop the
 * filter or open a popup of time, battery, WiFi or flash controls, and an optional timer hides the
 * icon after a set number of seconds. Window views and their layout params are public static
 * fields, so the static removal methods and other classes see the same attached views; each
 * removal nulls its field, so null means detached.
 */
package com.renratro.screenfilter;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the click listener for every control in the popup window; onClick tells them
 * apart by view id.
 */
public class ScreenFilterService extends Service implements View.OnClickListener {
	public static View viewlayout = null;
	public static LinearLayout transLayoutLL = null;
	private LayoutInflater layoutInflater = null;
	public static WindowManager mWindowManager = null;
	public static WindowManager.LayoutParams mParams = null;
	/**
	 * -1 marks the screen size as not yet read; setMaxPosition fills both values from the display
	 * metrics on first need and again on each configuration change.
	 */
	private int MAX_X = -1, MAX_Y = -1;
	private String seekbarBrightValString = StaticVoSetting.rgbMax + "";
	private static Context mContext = null;
	private RemoteViews remoteViews = null;
	private PendingIntent mPendingIntent = null;
	/**
	 * Press timestamps in milliseconds for the outside-tap gestures on the panel: the stop pair is
	 * used while the icon is hidden to bring it back, the start pair while it is shown to hide it.
	 */
	private long stopCntOneClickInterval = 0, stopCntDoubleClickInterval = 0,
			startCntOneClickInterval = 0, startCntDoubleClickInterval = 0;

	private DisplayMetrics metrics = null;

	private UpdateTimerTask task = null;
	private Timer timer = null;
	public static View iconPoint = null;
	public static WindowManager.LayoutParams pointParam = null;
	/**
	 * Icon offset when the current drag began; each move adds the finger's total raw travel to it
	 * rather than summing small deltas.
	 */
	private int PREV_X, PREV_Y;
	/**
	 * Raw screen coordinates of the ACTION_DOWN that started the drag.
	 */
	private float START_X, START_Y;
	private TextView tvIconPoint = null;
	/**
	 * Current panel alpha from the last drag or the saved brightness; a negative drag result is
	 * replaced by 1 and anything above rgbMax is cut to rgbMax.
	 */
	private int progress = 0;
	/**
	 * Spinner choices stored as string indexes, re-read from preferences on each start command; a
	 * missing or empty value becomes 0.
	 */
	private String spinnerDirectionPosition = "0", spinnerAutoHidePosition = "0",
			spinnerFindIconPosition = "0", spinnerHideIconPosition = "0",
			spinnerSelectIconPosition = "0",spinnerDisableServicePosition = "0";
	/**
	 * Time of the last unmatched press on the icon, used to detect a second press within 200 ms.
	 */
	private long quitIconDoubleClickInterval = 0;
	
	public static View popWindow = null;
	public static WindowManager.LayoutParams windowParam;

	private TextView tvHome = null, tvServiceStop = null, tvTime = null,
			tvBattery = null;
	private RelativeLayout relPopup = null;
	private ImageView imageFlash = null;
	private Intent batery = null;

	private Notification mNot;
	/**
	 * Last dragged icon offset; displayIconPoint overwrites it from the saved lastX and lastY
	 * preferences when they exist.
	 */
	private int lastX = 0, lastY = 0;
	private BroadCastRcvrCover  receiver;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try{
			
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

			mParams = new WindowManager.LayoutParams();
			// Full-screen size with FLAG_NOT_TOUCHABLE lets touches pass through to the apps
			// beneath, while FLAG_WATCH_OUTSIDE_TOUCH asks for ACTION_OUTSIDE events, the only
			// action the panel's listener handles.
			mParams.height = WindowManager.LayoutParams.MATCH_PARENT; 
			mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mParams.windowAnimations = android.R.style.Animation_Dialog;
			mParams.format = PixelFormat.TRANSLUCENT;
			// With CENTER gravity, x and y in these params are offsets from the screen centre,
			// which the clamping and the drag maths rely on.
			mParams.gravity = Gravity.CENTER;

			// Unlike the panel, the icon window is touchable so it can be dragged; it only refuses
			// focus, so key input stays with the app beneath.
			pointParam = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			pointParam.gravity = Gravity.CENTER;

			// The application context is kept in a static field and used for all preference reads
			// and writes.
			mContext = getApplicationContext();

			remoteViews = new RemoteViews(this.getPackageName(), R.layout.noti_toggle_select);

			Intent intentSetting = new Intent(mContext, ScreenFilterMain.class);
			intentSetting.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			// Opens the main screen as a single-top activity; reused by the notification's
			// navigation button and, before Honeycomb, as the whole notification's tap action.
			mPendingIntent = PendingIntent.getActivity(mContext, 0,
					intentSetting, PendingIntent.FLAG_UPDATE_CURRENT);

			// Created on the main thread, where onCreate runs, so timer callbacks posted to it run
			// there rather than on the Timer thread.
			handler = new Handler();
			
            // Screen on and off broadcasts go to BroadCastRcvrCover; onDestroy unregisters it.
            receiver = new BroadCastRcvrCover();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(receiver, filter);
		 
		 }catch (Exception e) {
			 e.printStackTrace();
		}  
	}

	
	/**
	 * Maps the icon spinner index 0 to 4 onto a drawable, and any other value keeps the yellow sun
	 * default; used both for the notification small icon and for the floating icon's background.
	 */
	private int getIconImage() throws Exception{
		
		int iconId = R.drawable.yellowsun;
		
		if ("0".equals(spinnerSelectIconPosition)) {
			iconId  = R.drawable.yellowsun;
		}else if ("1".equals(spinnerSelectIconPosition)) {
			iconId  = R.drawable.bluesun;
		}else if ("2".equals(spinnerSelectIconPosition)) {
			iconId  = R.drawable.redsun;
		}else if ("3".equals(spinnerSelectIconPosition)) {
			iconId  = R.drawable.sunflower;
		}else if ("4".equals(spinnerSelectIconPosition)) {
			iconId  = R.drawable.longsun;
		}
		return iconId;
		
	}
	
	/**
	 * Posts the ongoing foreground notification when the btnNotificationtYn preference is True.
	 * Command StartFilter shows the running text and makes that text send StopFilter; any other
	 * command shows the off text and makes it send StartFilter. The same id 5689 is used every
	 * time, so a new call replaces the previous notification.
	 */
	@SuppressWarnings("deprecation")
	private void setNotification(String command) throws Exception {
		
		String notificationYn  = Tools
				.getPreferences(mContext, "btnNotificationtYn");
		if ("True".equals(notificationYn)) {
			// From Honeycomb on, a custom RemoteViews layout with three tappable parts is used;
			// older versions get a plain notification that only opens the main screen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				remoteViews.setImageViewResource(R.id.home_power, R.drawable.button_power);
				// These broadcasts all use request code 0 with FLAG_UPDATE_CURRENT, and they stay
				// distinct only because their actions differ.
				remoteViews.setOnClickPendingIntent(
						R.id.home_power, 
						PendingIntent.getBroadcast(
								mContext, 
								0, 
								new Intent(
										"android.intent.action.screenfilter.FilterOut"), 
								PendingIntent.FLAG_UPDATE_CURRENT)); 
				
				if ("StartFilter".equals(command)) {
					remoteViews.setTextViewText(
							R.id.textViewtServiceNm, 
							mContext.getResources().getString(R.string.app_noti_running_status_on));
					
					
					remoteViews.setOnClickPendingIntent(
							R.id.textViewtServiceNm, 
							PendingIntent.getBroadcast(
									this, 
									0, 
									new Intent(
											"android.intent.action.screenfilter.StopFilter"), 
									PendingIntent.FLAG_UPDATE_CURRENT));
				}else {
					remoteViews.setTextViewText(
							R.id.textViewtServiceNm, 
							mContext.getResources().getString(R.string.app_noti_running_status_off));
					remoteViews.setOnClickPendingIntent(
							R.id.textViewtServiceNm, 
							PendingIntent.getBroadcast(
									this, 
									0, 
									new Intent(
											"android.intent.action.screenfilter.StartFilter"), 
									PendingIntent.FLAG_UPDATE_CURRENT));
				}
				remoteViews.setImageViewResource(R.id.home_service,
						R.drawable.button_navi);
				remoteViews.setOnClickPendingIntent(R.id.home_service,
						mPendingIntent);

				mNot = new NotificationCompat.Builder(mContext)
						.setContentTitle(mContext.getString(R.string.app_name))
						.setContentText(mContext.getString(R.string.app_noti_running))
						.setSmallIcon(this.getIconImage())
						.setTicker(mContext.getString(R.string.app_noti_running))
						.setAutoCancel(false)
						.setOngoing(true)
						.setContent(remoteViews)
						.build();
				
			} else {
				mNot = new NotificationCompat.Builder(mContext)
						.setContentTitle(mContext.getString(R.string.app_name))
						.setContentText(mContext.getString(R.string.app_noti_running))
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker(mContext.getString(R.string.app_noti_running))
						.setAutoCancel(false)
						.setOngoing(true)
						.setContentIntent(mPendingIntent)
						.build();
			}
			startForeground(5689, mNot);
		} else {
			// With notifications off, the service leaves foreground state and removes its
			// notification above Jelly Bean MR1; on older versions it stays in the foreground with
			// an empty Notification under the same id.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
				stopForeground(true);
			} else {
				startForeground(5689, new Notification());
			}
		}
	}

	/**
	 * Handles one command string from the starting intent after refreshing all spinner fields from
	 * preferences. A null intent or a missing extra leaves the command empty or null, so it falls
	 * to the last branch and starts the filter, as any unknown command does. The return value is
	 * the Service default.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try{
		
			String command = "";
			if (intent != null) {
				command = intent.getStringExtra("command");
			}
			
			spinnerDirectionPosition = Tools.getPreferences(mContext,
					"spinnerDirectionPosition");
	
			if (spinnerDirectionPosition == null
					|| "".equals(spinnerDirectionPosition)) {
				spinnerDirectionPosition = "0";
			}
	
			spinnerAutoHidePosition = Tools
					.getPreferences(mContext, "spinnerAutoHidePosition");
			if (spinnerAutoHidePosition == null
					|| "".equals(spinnerAutoHidePosition)) {
				spinnerAutoHidePosition = "0";
			}
	
			spinnerFindIconPosition = Tools
					.getPreferences(mContext, "spinnerFindIconPosition");
			if (spinnerFindIconPosition == null
					|| "".equals(spinnerFindIconPosition)) {
				spinnerFindIconPosition = "0";
			}
	
			spinnerHideIconPosition = Tools.getPreferences(mContext,
					"spinnerHideIconPosition");
			if (spinnerHideIconPosition == null
					|| "".equals(spinnerHideIconPosition)) {
				spinnerHideIconPosition = "0";
			}
	
			spinnerSelectIconPosition = Tools.getPreferences(mContext,
					"spinnerSelectIconPosition");
			if (spinnerSelectIconPosition == null
					|| "".equals(spinnerSelectIconPosition)) {
				spinnerSelectIconPosition = "0";
			}
			
			spinnerDisableServicePosition = Tools.getPreferences(mContext,
					"spinnerDisableServicePosition");
			if (spinnerDisableServicePosition == null
					|| "".equals(spinnerDisableServicePosition)) {
				spinnerDisableServicePosition = "0";
			}
			
			// StopFilter detaches the panel, switches the notification to its off state and
			// removes the icon; the service itself keeps running.
			if ("StopFilter".equals(command)) {

				if (transLayoutLL != null)
					transLayoutLL = null;
				if (viewlayout != null) {
					removeView();
				}

				setNotification(command);

				if (iconPoint != null)
					removePointView();
				
			} else if ("StartFilter".equals(command)) {

				// StartFilter rebuilds from scratch. Dropping the layout reference and removing
				// the panel first makes displayOneLayout inflate and add a fresh view instead of
				// adding an attached one again.
				transLayoutLL = null;
				removeView();
				setNotification(command);

				displayOneLayout();
				if (iconPoint != null)
					removePointView();

				displayIconPoint();

			} else if ("StartFilterScreenOn".equals(command)) {

				// Unlike StartFilter, this branch removes nothing before adding the panel and the
				// icon.
				setNotification("StartFilter");

				displayOneLayout();
				displayIconPoint();
				
			} else if ("SelectIconY".equals(command)) {

				// Redraws the icon so a new icon choice takes effect, then rebuilds the
				// notification in the state that matches whether the panel is attached.
				if (iconPoint != null)
					removePointView();
				
				displayIconPoint();
				
				setNotification(viewlayout != null ? "StartFilter" : "StopFilter");

			} else if ("NotificationtY".equals(command)
					|| "NotificationtN".equals(command)) {
				// setNotification reads the on/off preference itself, so this branch only picks
				// the running or off text from whether the panel is attached.
				if (viewlayout != null) {
					setNotification("StartFilter");
				}else {
					setNotification("");
				}
			} else {
				// Default and unknown commands act like StartFilter, but add the panel before
				// updating the notification.
				if (transLayoutLL != null)
					transLayoutLL = null;
				if (viewlayout != null) {
					removeView();
				}

				displayOneLayout();
				setNotification("StartFilter");

				if (iconPoint != null)
					removePointView();

				displayIconPoint();
			}
		
		}catch (Exception e) {
			 e.printStackTrace();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Removes the icon window if it is shown; used by the auto-hide timer and by the hide-icon tap
	 * gesture.
	 */
	private void closeIcon() {
		try {
			if (iconPoint != null)
				removePointView();
			 
		}catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Drag handler for the floating icon. DOWN records the drag origin and may fire a double-press
	 * action, MOVE moves the icon and recomputes the panel alpha, and UP clamps and saves the
	 * position and the alpha. Returning true keeps the rest of the gesture coming to this
	 * listener.
	 */
	private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try {

					// Disable-service choices 1 to 4 act on two presses within 200 ms: 4 calls
					// Tools.executeFlash, 3 opens the popup, 1 stores exeServiceYn False and stops
					// the service, and 2 stops the filter like the StopFilter command but keeps
					// the service. A first press, or one more than 200 ms after the last, only
					// records its time.
					if ("1".equals(spinnerDisableServicePosition)
							|| "2".equals(spinnerDisableServicePosition)
							|| "3".equals(spinnerDisableServicePosition)
							|| "4".equals(spinnerDisableServicePosition)) {
						if (iconPoint != null) {
							if (System.currentTimeMillis()
									- quitIconDoubleClickInterval < 200) {

								if ("4".equals(spinnerDisableServicePosition)) {
									Tools.executeFlash();
								} else if ("3"
										.equals(spinnerDisableServicePosition)) {
									popWindow(event.getRawX(), event.getRawY());
								}else if ("1"
										.equals(spinnerDisableServicePosition)) {
									Tools.savePreferences(mContext,
											"exeServiceYn", "False");
									stopService(new Intent(mContext,
											ScreenFilterService.class));

								} else if ("2"
										.equals(spinnerDisableServicePosition)) {

									if (transLayoutLL != null)
										transLayoutLL = null;
									if (viewlayout != null) {
										removeView();
									}
									setNotification("StopFilter");

									if (iconPoint != null)
										removePointView();

								}
							} else {
								quitIconDoubleClickInterval = System
										.currentTimeMillis();
							}
						} else {
							// Resetting to 0 makes the next press count as a first press.
							quitIconDoubleClickInterval = 0;
						}
					}
					// Stops auto-hide so the icon cannot vanish mid-drag; ACTION_UP starts it
					// again.
					timerStop();

					if (MAX_X == -1) {
						setMaxPosition();
					}

					START_X = event.getRawX();
					START_Y = event.getRawY();
					PREV_X = pointParam.x;
					PREV_Y = pointParam.y;

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case MotionEvent.ACTION_UP:
				try {
					optimizePointPosition();
					// Clamping also saves lastX and lastY, so both the position and the brightness
					// below are persisted on every release.
					mWindowManager.updateViewLayout(iconPoint, pointParam);

					Tools.savePreferences(mContext, "pannelBrightVal", progress
							+ "");

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Choice 0 means no auto-hide; any other value is the number of seconds before the
				// icon is removed.
				if (!"0".equals(spinnerAutoHidePosition)) {
					timerStart(spinnerAutoHidePosition);
				}
				break;
			case MotionEvent.ACTION_MOVE:

				// Raw coordinates are used because the view itself moves during the drag, so
				// view-relative coordinates would shift under the finger.
				int dX = (int) (event.getRawX() - START_X);
				int dY = (int) (event.getRawY() - START_Y);

				pointParam.x = PREV_X + dX;
				pointParam.y = PREV_Y + dY;
				
				// lastX and lastY follow the unclamped position; only the clamped values in
				// pointParam reach preferences on release.
				lastX = PREV_X + dX;
				lastY = PREV_Y + dY;

				if ("0".equals(spinnerDirectionPosition)) {
					// Gravity.CENTER makes pointParam.x an offset from the screen centre, so
					// adding MAX_X/2 maps it to 0..MAX_X before dividing by pixels per step. With
					// MAX_X 1080 and rgbMax 255: pixelsPerStep = 4.24 (1080/255 = 4.2353 rounded
					// up), x = 0 gives fromEdge = 540.00, steps = 127.36, intValue 127.
					BigDecimal pixelsPerStep = new BigDecimal(MAX_X)
							.divide(new BigDecimal(StaticVoSetting.rgbMax), 2,
									BigDecimal.ROUND_CEILING);
					BigDecimal fromEdge = new BigDecimal(pointParam.x).add(
							new BigDecimal(MAX_X).divide(new BigDecimal(2), 2,
									BigDecimal.ROUND_CEILING));
					BigDecimal steps = fromEdge
							.divide(pixelsPerStep, 2, BigDecimal.ROUND_CEILING);
					// Subtracting from rgbMax makes a drag to the right lower the alpha. With the
					// numbers above, x = -540 gives steps 0 and progress 255, and x = 540 gives
					// steps 254.72 and progress 1.
					progress = Math.abs(StaticVoSetting.rgbMax - steps.intValue());
				} else {

					// In the other direction, dragging down raises the alpha. With MAX_Y 1920 and
					// rgbMax 255, pixelsPerStep is 7.53; y = -960 at the top gives steps 0, y = 0
					// gives 960.00 / 7.53 = 127.50 after ceiling and intValue 127, and y = 960 at
					// the bottom gives 254.
					BigDecimal pixelsPerStep = new BigDecimal(MAX_Y)
							.divide(new BigDecimal(StaticVoSetting.rgbMax), 2,
									BigDecimal.ROUND_CEILING);

					BigDecimal fromEdge = new BigDecimal(pointParam.y).add(
							new BigDecimal(MAX_Y).divide(new BigDecimal(2), 2,
									BigDecimal.ROUND_CEILING));
					BigDecimal steps = fromEdge
							.divide(pixelsPerStep, 2, BigDecimal.ROUND_CEILING);

					progress = steps.intValue();

				}

				// A drag above the top, such as y = -1000 with the numbers above, gives fromEdge
				// -40, steps -5.31 and intValue -5, which becomes 1 rather than 0.
				if (progress < 0) {
					progress = 1;
				}
				if (progress > StaticVoSetting.rgbMax)
					progress = StaticVoSetting.rgbMax;

				// The alpha is applied live while dragging but saved only on ACTION_UP.
				if (transLayoutLL != null)
					transLayoutLL.getBackground().setAlpha(progress);

				mWindowManager.updateViewLayout(iconPoint, pointParam);

				break;

			default:
				break;
			}

			return true;
		}
	}; 

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Removes every window this service added, stops the auto-hide timer and unregisters the
	 * screen receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		if (transLayoutLL != null)
			transLayoutLL = null;
		if (viewlayout != null) {
			removeView();
		}
		if (iconPoint != null) {
			removePointView();
		}

		closePopWindow();
		timerStop();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * A missing brightness falls back to rgbMax, which is the fully opaque overlay if rgbMax
	 * equals the alpha maximum. The icon's progress starts from it, so a press without a drag
	 * saves it unchanged.
	 */
	private void setPannelSetBright() throws Exception {
		seekbarBrightValString = Tools.getPreferences(mContext, "pannelBrightVal");
		if (seekbarBrightValString == null || "".equals(seekbarBrightValString)) {
			seekbarBrightValString = StaticVoSetting.rgbMax + "";
		}
		progress = Integer.parseInt(seekbarBrightValString);
	}

	/**
	 * Static so other classes can detach the panel. The rest of the code checks for a null
	 * viewlayout to know the panel is gone; an exception from the window manager leaves the field
	 * set.
	 */
	public static void removeView() {
		
		try{
			if (mWindowManager != null && viewlayout != null){
				mWindowManager.removeView(viewlayout);
				viewlayout = null;
			}
		}catch (Exception e) {
			 e.printStackTrace();
		}  
	}

	/**
	 * Same contract as removeView, for the icon window and the iconPoint field.
	 */
	public static void removePointView() {
		
		try{
			if (mWindowManager != null && iconPoint != null){
				mWindowManager.removeView(iconPoint);
				iconPoint = null;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Shows the floating icon only when the btnIconUsingYn preference is True, reusing an already
	 * inflated view. The saved position is restored only when both lastX and lastY are non-zero,
	 * so a saved x of 0 leaves the icon at its current offset. Auto-hide starts afterwards unless
	 * its spinner is 0.
	 */
	private void displayIconPoint() {
		
		try{
			String iconYn = Tools.getPreferences(mContext, "btnIconUsingYn");
			if ("True".equals(iconYn)) {
	
				if (iconPoint == null) {
					iconPoint = layoutInflater.inflate(R.layout.icon_point, null);
				}
				setPannelSetBright();
	
				tvIconPoint = (TextView) iconPoint.findViewById(R.id.tvIconPoint);
				
				tvIconPoint.setBackgroundResource(this.getIconImage());
				iconPoint.setOnTouchListener(mViewTouchListener);
				// The view is added before its position is set, then moved by the updateViewLayout
				// call below.
				mWindowManager.addView(iconPoint, pointParam);
	
				if (MAX_X == -1) {
					setMaxPosition();
				}
	
				String savedX = Tools.getPreferences(mContext, "lastX");
				String savedY = Tools.getPreferences(mContext, "lastY");
				
				if (savedX != null && !"".equals(savedX)) 
					lastX = Integer.parseInt(savedX);
	
				if (savedY != null && !"".equals(savedY)) 
					lastY = Integer.parseInt(savedY);
	
				if ( lastX != 0  &&  lastY != 0 ){
					pointParam.x = lastX;
					pointParam.y = lastY;
				}
				mWindowManager.updateViewLayout(iconPoint, pointParam); 
	
				if (!"0".equals(spinnerAutoHidePosition)) {
					timerStart(spinnerAutoHidePosition);
				}
	
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}
	
	/**
	 * Replaces any running timer and resets the shared second counter. The task first fires after
	 * 1 s and then every 1 s; with a spinner value of 5, the icon is removed on the fifth tick,
	 * about 5 s after start. A non-numeric value throws in parseInt and is caught, leaving no
	 * timer running.
	 */
	private void timerStart(String spinnerAutoHidePosition) {
		
		try{
			timerStop();
	
			stopCnt = 0;
			task = new UpdateTimerTask(Integer.parseInt(spinnerAutoHidePosition));
			timer = new Timer();
			timer.schedule(task, 1000, 1000);
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Cancels both the timer and the task and drops them so timerStart can build new ones; it does
	 * nothing when none is running.
	 */
	private void timerStop() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (task != null) {
				task.cancel();
				task = null;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Clamps the icon offset to half the screen size in each direction, since CENTER gravity
	 * measures it from the centre: with MAX_X 1080, x = 700 becomes 540 and x = -700 becomes -540.
	 * The clamped values are then saved as lastX and lastY.
	 */
	private void optimizePointPosition() {
		
		try{
			if (pointParam.x > (MAX_X / 2)) {
				pointParam.x = (MAX_X / 2);
			}
			if (pointParam.y > (MAX_Y / 2)) {
				pointParam.y = (MAX_Y / 2);
			}
			if (pointParam.x < (0 - (MAX_X / 2))) {
				pointParam.x = (0 - (MAX_X / 2));
			}
			if (pointParam.y < (0 - (MAX_Y / 2))) {
				pointParam.y = (0 - (MAX_Y / 2));
			}
			
			Tools.savePreferences(mContext, "lastX", pointParam.x+"");
			Tools.savePreferences(mContext, "lastY", pointParam.y+"");
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Reads the current display width and height in pixels; these change with rotation, so
	 * onConfigurationChanged calls this again.
	 */
	private void setMaxPosition() {
		
		try{
			if(metrics == null){
				metrics = new DisplayMetrics();
			}
			
			mWindowManager.getDefaultDisplay().getMetrics(metrics);
			MAX_X = metrics.widthPixels;
			MAX_Y = metrics.heightPixels;
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Clamps the panel's x and y to the ranges 0 to MAX_X and 0 to MAX_Y.
	 */
	private void optimizePosition() {
		
		try{
			if (mParams.x > MAX_X) {
				mParams.x = MAX_X;
			}
			if (mParams.y > MAX_Y) {
				mParams.y = MAX_Y;
			}
			if (mParams.x < 0) {
				mParams.x = 0;
			}
			if (mParams.y < 0) {
				mParams.y = 0;
			}
		}  catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Adds the full-screen panel, inflating it and finding its LinearLayout only when the static
	 * fields are null, so callers that want a fresh panel clear them first. The outside-touch
	 * listener is attached only when the icon is enabled. Colour and alpha are applied after
	 * addView from the pannelColor and pannelBrightVal preferences.
	 */
	private void displayOneLayout() {
		
		try{

			String pannelColor;
			if (viewlayout == null) {
				viewlayout = layoutInflater.inflate(R.layout.one_layout, null);
			}

			if (transLayoutLL == null) {
				transLayoutLL = (LinearLayout) viewlayout
						.findViewById(R.id.transLayoutLL);
			}
			
			String iconYn = Tools.getPreferences(mContext, "btnIconUsingYn");
			if ("True".equals(iconYn)) {
				transLayoutLL.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// Every touch event first closes the popup window.
						closePopWindow();
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_OUTSIDE:
							try {

								if (null == iconPoint) {

									// When the icon is hidden and the find choice is 1, it is
									// shown on a third tap whose last gap is under 200 ms and
									// whose first tap is under 350 ms back, for example taps at 0,
									// 150 and 300 ms. With any other choice, a second tap within
									// 200 ms shows it.
									if ("1".equals(spinnerFindIconPosition)) {
										if (System.currentTimeMillis()
												- stopCntDoubleClickInterval < 200
												&& System.currentTimeMillis()
														- stopCntOneClickInterval < 350) {

											displayIconPoint();

										}

										// Shifts the two timestamps on every tap, so the pair
										// always holds the last two taps.
										stopCntOneClickInterval = stopCntDoubleClickInterval;
										stopCntDoubleClickInterval = System
												.currentTimeMillis();

									} else {
										if (System.currentTimeMillis()
												- stopCntDoubleClickInterval < 200) {

											displayIconPoint();

										} else {
											// Only a tap that does not show the icon records its
											// time.
											stopCntDoubleClickInterval = System
													.currentTimeMillis();
										}
									}

								} else {

									// When the icon is shown, the same two-tap or three-tap rules,
									// using the start pair, remove it.
									if ("1".equals(spinnerHideIconPosition)) {
										if (System.currentTimeMillis()
												- startCntDoubleClickInterval < 200
												&& System.currentTimeMillis()
														- startCntOneClickInterval < 350) {

											closeIcon();

										}

										startCntOneClickInterval = startCntDoubleClickInterval;
										startCntDoubleClickInterval = System
												.currentTimeMillis();

									} else {
										if (System.currentTimeMillis()
												- startCntDoubleClickInterval < 200) {

											closeIcon(); 

										} else {
											startCntDoubleClickInterval = System
													.currentTimeMillis();
										}
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}

						return true;
					}
				});
			}
			
			mWindowManager.addView(viewlayout, mParams);
			

			if (MAX_X == -1) {
				setMaxPosition();
			}
			pannelColor = Tools.getPreferences(mContext, "pannelColor");
			if (pannelColor != null && !"".equals(pannelColor)) {
				Tools.setPannelBackgroundColor(
						transLayoutLL,
						Integer.parseInt(pannelColor));
			}

			setPannelSetBright();
			// setAlpha takes values from 0 to 255; setPannelSetBright has just refreshed the saved
			// string parsed here.
			transLayoutLL.getBackground().setAlpha(
					Integer.parseInt(seekbarBrightValString));

			mWindowManager.updateViewLayout(viewlayout, mParams);
			
		}catch (Exception e) {
			 e.printStackTrace();
		}  

	}

	/**
	 * Screen size can change here, so both windows' positions are clamped again to the new bounds:
	 * going from 1080x1920 to 1920x1080, an icon y of 900 becomes 540.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			setMaxPosition();
			optimizePosition();
			optimizePointPosition();
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Posts timer ticks to the thread that created the service.
	 */
	private Handler handler = null;
	/**
	 * Seconds counted by the current auto-hide task; reset to 0 by timerStart and when the task
	 * fires.
	 */
	private int stopCnt = 0;

	/**
	 * Only posts to handler, so the counter and the window removal run on the handler's thread,
	 * not the Timer thread. receiveCnt is the tick count at which the icon is removed; a value of
	 * 0 or below never matches, because stopCnt is at least 1 after its first increment.
	 */
	class UpdateTimerTask extends TimerTask {
		private int receiveCnt = 0;
		public UpdateTimerTask (int receiveCnt) {
			this.receiveCnt = receiveCnt;
		}
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					
					stopCnt++;
					
					if (stopCnt == receiveCnt) {
						stopCnt = 0;
						closeIcon();
						timerStop();
					}
				}
			});
		}
	}

	/**
	 * Replaces any open popup with a new one, placed at the icon's current offset; the two line up
	 * because both windows use CENTER gravity.
	 */
	private void popWindow(float pointX, float pointY) {
		  
		try{
			closePopWindow();

			windowParam = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			windowParam.gravity = Gravity.CENTER;

			popWindow = layoutInflater.inflate(R.layout.popup_window, null);
			 
			tvHome = (TextView) popWindow.findViewById(R.id.tvHome);
			tvTime = (TextView) popWindow.findViewById(R.id.tvTime);
			tvBattery = (TextView) popWindow.findViewById(R.id.tvBattery);
			tvServiceStop = (TextView) popWindow.findViewById(R.id.tvServiceStop);
			relPopup = (RelativeLayout) popWindow.findViewById(R.id.relPopup);
			imageFlash = (ImageView)popWindow.findViewById(R.id.imageFlash);
			imageFlash.setVisibility(View.INVISIBLE);
	
			String timeViewer = Tools.getPreferences(mContext, "timeViewer");
			tvTime.setText(Tools.currentDay(mContext, timeViewer));
	
			// An empty timeViewer is displayed with that empty value and then saved as 1, so the
			// next tap on the time moves to format 2.
			if ("".equals(timeViewer)) {
				Tools.savePreferences(mContext, "timeViewer", "1");
			}
	
			String batteryNwifi = Tools.getPreferences(mContext, "batteryNwifi");
	
			if ("1".equals(batteryNwifi)) {
				// Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky
				// battery intent without subscribing, so nothing needs unregistering; EXTRA_LEVEL
				// defaults to -1 if absent.
				batery = registerReceiver(null, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				int level = batery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	
				tvBattery.setText("Battery : " + level + "%");
	
			} else if ("2".equals(batteryNwifi)) {
				
				tvBattery.setText("WiFi : "
						+ Tools.getWifiName(mContext, null));
				
			}else if ("3".equals(batteryNwifi)) {
				
				imageFlash.setVisibility(View.VISIBLE);
				if(Tools.isLighOn){
					tvBattery.setText("Flash : ON");
					imageFlash.setBackgroundResource(R.drawable.yellowsun);
				}else {
					tvBattery.setText("Flash : OFF");
					imageFlash.setBackgroundResource(R.drawable.bluesun);
				}  
			}
			else {
				// Any other value, including an unset one, shows the battery level like choice 1.
				batery = registerReceiver(null, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
				int level = batery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	
				tvBattery.setText("Battery : " + level + "%");
			}
	
			tvHome.setOnClickListener(this); 
			tvServiceStop.setOnClickListener(this);
			tvTime.setOnClickListener(this);
			tvBattery.setOnClickListener(this);
			imageFlash.setOnClickListener(this);
			relPopup.setOnClickListener(this);
			// Added first, then moved to the icon's offset by the update below.
			mWindowManager.addView(popWindow, windowParam); 
	
			windowParam.x = pointParam.x;
			windowParam.y = pointParam.y;
	
			mWindowManager.updateViewLayout(popWindow, windowParam); 
		
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Handles every popup control, chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		
		try {

			switch (v.getId()) {

			case R.id.relPopup: {
				
				if (popWindow != null) {
					mWindowManager.removeView(popWindow);
					popWindow = null;
				}
			}	
			break;
			
			case R.id.tvHome: {
				Intent resultIntent = new Intent(mContext,
						ScreenFilterMain.class);
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(resultIntent);
	
				closePopWindow();

	
				break;
			}
			
			
			case R.id.tvTime: {
	
				// The time format cycles 1, 2, 3, 4 and back to 1; an unset or unknown value goes
				// to 1.
				String timeViewer = Tools.getPreferences(mContext, "timeViewer");
				
				if ("1".equals(timeViewer)) {
					tvTime.setText(Tools.currentDay(mContext, "2"));
					Tools.savePreferences(mContext, "timeViewer", "2");
				}else if ("2".equals(Tools.getPreferences(mContext, "timeViewer"))) {
					tvTime.setText(Tools.currentDay(mContext, "3"));
					Tools.savePreferences(mContext, "timeViewer", "3");
				}else if ("3".equals(Tools.getPreferences(mContext, "timeViewer"))) {
					tvTime.setText(Tools.currentDay(mContext, "4"));
					Tools.savePreferences(mContext, "timeViewer", "4");
				}else if ("4".equals(Tools.getPreferences(mContext, "timeViewer"))) {
					tvTime.setText(Tools.currentDay(mContext, "1"));
					Tools.savePreferences(mContext, "timeViewer", "1");
				}else {
					tvTime.setText(Tools.currentDay(mContext, "1"));
					Tools.savePreferences(mContext, "timeViewer", "1");
				}
			}
	
			break;
	
			case R.id.tvBattery: {
	
				// The bottom line cycles through WiFi (2), flash (3) and battery (1): 3 moves to
				// battery, 2 moves to flash, and 1 or anything else moves to WiFi.
				String batteryNwifi = Tools.getPreferences(mContext, "batteryNwifi");
	
				if ("3".equals(batteryNwifi)) {
					imageFlash.setVisibility(View.INVISIBLE);
					batery = registerReceiver(null, new IntentFilter(
							Intent.ACTION_BATTERY_CHANGED));
					int level = batery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	
					tvBattery.setText("Battery : " + level + "%");
					Tools.savePreferences(mContext, "batteryNwifi", "1");
					
				} else if ("2".equals(batteryNwifi)) {
					
					imageFlash.setVisibility(View.VISIBLE);
					
					if(Tools.isLighOn){
						tvBattery.setText("Flash : ON");
						imageFlash.setBackgroundResource(R.drawable.yellowsun);
					}else {
						tvBattery.setText("Flash : OFF");
						imageFlash.setBackgroundResource(R.drawable.bluesun);
					}  
					Tools.savePreferences(mContext, "batteryNwifi", "3");
					
				}else {
					
					imageFlash.setVisibility(View.INVISIBLE);
					tvBattery
							.setText("WiFi : " + Tools.getWifiName(mContext, null));
					Tools.savePreferences(mContext, "batteryNwifi", "2");
				}
	
			}
	
			break;
			
			case R.id.imageFlash: {
	
				// Toggles the flash through Tools, then reads Tools.isLighOn to show the resulting
				// state.
				Tools.executeFlash();
				
				if (Tools.isLighOn) {
					
					tvBattery.setText("Flash : ON");
					imageFlash.setBackgroundResource(R.drawable.yellowsun);

				} else {
					tvBattery.setText("Flash : OFF");
					imageFlash.setBackgroundResource(R.drawable.bluesun);
				}

			}

			break;

			case R.id.tvServiceStop:
				// Stores exeServiceYn as False, then stops the service, whose onDestroy removes
				// all windows.
				Tools.savePreferences(mContext, "exeServiceYn", "False");
				 
				stopService(new Intent(mContext, ScreenFilterService.class));
				 
				break;
			default:
				break;
			} 
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}

	/**
	 * Removes the popup if it is open; called on every panel touch, before a new popup opens and
	 * from onDestroy.
	 */
	private void closePopWindow() {
		try {
			if (popWindow != null) {
				mWindowManager.removeView(popWindow);
				popWindow = null;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} 
	}
	
}
