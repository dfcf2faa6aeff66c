/*
 * Settings screen for a screen-dimming overlay service. Each choice is stored as a string
 * preference through Tools, and changes are pushed to ScreenFilterService either by starting it
 * again or by sending it a "command" extra. onCreate builds the spinner adapters, writes first-run
 * defaults, marks the service as running, starts it and adds the ad banner. onResume rebuilds the
 * settings panel: layoutSetting wires every control, then layoutSettingAfter redraws check icons,
 * brightness and spinner positions from preferences. The brightness slider and the color grid
 * change the live overlay directly through ScreenFilterService's static view, layout params and
 * window manager, so those live changes happen only while that view exists.
 */
package com.renratro.screenfilter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Registered as the click listener for its own buttons in layoutSetting; onClick tells them apart
 * by view id.
 */
public class ScreenFilterMain extends Activity implements OnClickListener {
	/**
	 * includelayout holds the inflated settings layout, which is removed and inflated again on
	 * every onResume.
	 */
	public LinearLayout includelayout, titlePannelTransLL;
	private RelativeLayout relativeTopTab;
	private Context mContext = null;
	private WindowManager mWindowManager;
	/**
	 * Screen size in pixels, read once from the default display in onCreate and kept public static
	 * so other classes can read it; both stay 0 until onCreate has run.
	 */
	public static int displayHeight = 0, displayWidth = 0;
	private LayoutInflater layoutInflater;

	private SeekBar seekbarBright;
	private Spinner spinnerLanguageKind, spFloatingDirection,
			spFloatingSelectIcon, spFloatingAutoHide, spFloatingFindIcon,
			spFloatingHideIcon, spFloatingDisableService;

	/**
	 * Built once in onCreate and attached again on every rebuild of the settings panel, so the
	 * spinners keep the same item lists each time.
	 */
	private ArrayAdapter<CharSequence> arrayAdapterspinnerLanguageKind,
			arrayAdapterspinnerFloatingSelectIcon,
			arrayAdapterspinnerFloatingDirection,
			arrayAdapterspinnerFloatingAutoHide,
			arrayAdapterspinnerFloatingFindIcon,
			arrayAdapterspinnerFloatingHideIcon,
			arrayAdapterspinnerFloatingDisableService;

	/**
	 * These buttons are looked up again on each layoutSetting, so they always point at the views
	 * of the most recent inflation.
	 */
	private Button btnServiceYn, btnIconUsingYn, btnDeleteIcon,
			btnFloatingYn, btnRebootYn, btnNotificationtYn, btnLikeIt, btnDisableService;

	/**
	 * versionName of this package, filled in layoutSetting and shown by layoutSettingAfter on the
	 * version line.
	 */
	private String sMyVersion;

	private RelativeLayout settingLayoutScroolRl;
	/**
	 * Two panels of which hideAndShowIconSetting shows exactly one: rlAllFloatingIcon when icon
	 * mode is on, rlAllSeekBar otherwise.
	 */
	private RelativeLayout rlAllFloatingIcon, rlAllSeekBar;
	/**
	 * Each flag is set to true just before its spinner gets a listener. The listener then ignores
	 * the first onItemSelected callback, which comes from the spinner's own initial selection, and
	 * clears the flag so that later picks are saved and sent to the service.
	 */
	private boolean isDefaultSelectionLanguageKind = true;
	private boolean isDefaultSelectionFloatingDirection = true;
	private boolean isDefaultSelectionFloatingSelectIcon = true;
	private boolean isDefaultSelectionFloatingAutoHide = true;
	private boolean isDefaultSelectionFloatingFindIcon = true;
	private boolean isDefaultSelectionFloatingHideIcon = true;
	private boolean isDefaultSelectionDisableService = true;

	/**
	 * Shows the blocking percentage, updated live while the slider moves and again on each redraw.
	 */
	private TextView titleBlockingRate;
	/**
	 * Supplies the color swatches for the grid; getItemColor(position) gives the color value that
	 * is stored and applied.
	 */
	private RainbowPickerAdapter rainbowAdapter;

	/**
	 * Created once by displayAdView; the lifecycle methods below forward pause, resume and destroy
	 * to it.
	 */
	private AdView adView;
	private LinearLayout layoutAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, so a failure leaves the activity
		// showing whatever was set up before it.
		try {
			mContext = this.getApplicationContext();
			this.setContentView(R.layout.covermain);
			mWindowManager = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			// Display metrics are read only here and not refreshed anywhere else in this class.
			DisplayMetrics metrics = new DisplayMetrics();
			mWindowManager.getDefaultDisplay().getMetrics(metrics);
			displayHeight = metrics.heightPixels;
			displayWidth = metrics.widthPixels;
			layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			relativeTopTab = (RelativeLayout) this
					.findViewById(R.id.relativeTopTab);
			includelayout = (LinearLayout) this
					.findViewById(R.id.includelayout);

			// Each adapter uses the custom spinner_item layout for the closed spinner and the
			// platform dropdown layout for the open list.
			arrayAdapterspinnerFloatingDirection = ArrayAdapter
					.createFromResource(this, R.array.directionspiner,
							R.layout.spinner_item);
			arrayAdapterspinnerFloatingDirection
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			arrayAdapterspinnerFloatingAutoHide = ArrayAdapter
					.createFromResource(this, R.array.autohidespiner,
							R.layout.spinner_item);
			arrayAdapterspinnerFloatingAutoHide
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			arrayAdapterspinnerFloatingFindIcon = ArrayAdapter
					.createFromResource(this, R.array.findiconspiner,
							R.layout.spinner_item);
			arrayAdapterspinnerFloatingFindIcon
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			arrayAdapterspinnerFloatingHideIcon = ArrayAdapter
					.createFromResource(this, R.array.hideiconspiner,
							R.layout.spinner_item);
			arrayAdapterspinnerFloatingHideIcon
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			arrayAdapterspinnerFloatingSelectIcon = ArrayAdapter
					.createFromResource(this, R.array.selecticonspiner,
							R.layout.spinner_item);
			arrayAdapterspinnerFloatingSelectIcon
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			arrayAdapterspinnerFloatingDisableService = ArrayAdapter
					.createFromResource(this, R.array.disableservicespiner,
							R.layout.spinner_item);
			arrayAdapterspinnerFloatingDisableService
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// init runs before the service start, so on a first run the default brightness,
			// disable-service position and notification flag are already stored when the service
			// is started.
			this.init();

			// Opening the screen always marks the service as running and starts it, whatever the
			// stored flag held; the service button can turn it off afterwards.
			Tools.savePreferences(this, "exeServiceYn", "True");
			// This is the platform startService(Intent); the no-argument startService in this
			// class is the on/off toggle.
			startService(new Intent(this, ScreenFilterService.class));

			this.displayAdView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() throws Exception {
		// The marker key reads empty until a first run completes, so this block writes defaults
		// only once: brightness at half of rgbMax, disable-service spinner at position 3 and
		// notifications on. The marker is stored last.
		if ("".equals(Tools.getPreferences(mContext, "Installed_201406"))) {
			Tools.savePreferences(mContext, "pannelBrightVal",
					String.valueOf((StaticVoSetting.rgbMax / 2)));
			Tools.savePreferences(mContext,
					"spinnerDisableServicePosition",
					String.valueOf(3));
			Tools.savePreferences(mContext, "btnNotificationtYn",
					"True");
			Tools.savePreferences(mContext, "Installed_201406", "True");
		}
		// Any value other than exactly "False", an empty one included, is rewritten as "True", so
		// icon mode stays on unless the user switched it off.
		if (!"False".equals(Tools.getPreferences(mContext,
				"btnIconUsingYn"))) {
			Tools.savePreferences(mContext, "btnIconUsingYn", "True");
		}

	}

	@Override
	public void onClick(View v) {
		// Exceptions from any button action are printed and swallowed, so a failed action leaves
		// the screen open.
		try {
			switch (v.getId()) {
			case R.id.btnServiceYn:
				// Calls the private toggle below, not the platform method.
				startService();
				break;
			case R.id.btnIconUsingYn:
				if ("True".equals(Tools.getPreferences(this, "btnIconUsingYn"))) {
					Tools.savePreferences(this, "btnIconUsingYn", "False");
					// listViewAnimation only attaches a layout animation to the panel; which panel
					// is visible is decided afterwards by layoutSettingAfter through
					// hideAndShowIconSetting.
					listViewAnimation(rlAllFloatingIcon);
				} else {
					Tools.savePreferences(this, "btnIconUsingYn", "True");
					listViewAnimation(rlAllSeekBar);
				}
				// A running service is stopped and started again after the mode change; when the
				// service is off, only the preference changes and the next start uses it.
				if ("True".equals(Tools.getPreferences(this, "exeServiceYn"))) {
					stopService(new Intent(mContext, ScreenFilterService.class));
					startService(new Intent(mContext, ScreenFilterService.class));
				}
				layoutSettingAfter();
				break;
			case R.id.btnRebootYn:
				// Only flips the stored flag and redraws its check icon; no intent is sent to the
				// service here.
				if ("True".equals(Tools.getPreferences(this, "btnRebootYn"))) {
					Tools.savePreferences(this, "btnRebootYn", "False");
				} else {
					Tools.savePreferences(this, "btnRebootYn", "True");
				}
				layoutSettingAfter();
				break;
			case R.id.btnNotificationtYn:
				// The intent is addressed explicitly to ScreenFilterService by component name. Its
				// "command" extra carries the new notification state and is delivered only while
				// exeServiceYn is "True"; otherwise only the preference changes.
				ComponentName cn = new ComponentName(this.getPackageName(),
						ScreenFilterService.class.getName());
				Intent intentService = new Intent();
				if ("True".equals(Tools.getPreferences(this, "btnNotificationtYn"))) {
					Tools.savePreferences(this, "btnNotificationtYn", "False");
					intentService.putExtra("command",
							"NotificationtN");
				} else {
					Tools.savePreferences(this, "btnNotificationtYn", "True");
					intentService.putExtra("command",
							"NotificationtY");
				}

				if ("True".equals(Tools.getPreferences(mContext, "exeServiceYn"))) {
					intentService.setComponent(cn);
					startService(intentService);
				}

				layoutSettingAfter();
				break;
			case R.id.btnLikeIt:
				// Opens this app's store page by package id. If no activity can handle the market
				// URI, startActivity throws, the exception is caught and a short toast is shown
				// instead.
				try {
					Uri uri = Uri
							.parse("market://details?id=com.renratro.screenfilter");
					Intent like = new Intent(
							Intent.ACTION_VIEW).setData(uri);
					startActivity(like);
					// Replaces the default transition with the zoom pair for entering the store
					// page.
					overridePendingTransition(R.anim.zoom_appear,
							R.anim.zoom_disappear);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "No search app",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnDeleteIcon:
				// Starts the system uninstall request for this app's own package.
				Uri packageURI = Uri.parse("package:" + this.getPackageName());
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
						packageURI).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(uninstallIntent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void layoutSetting() throws Exception {
		// Rebuilds the whole panel: the old views are removed, includesetting is inflated into
		// slot 0, and every control is found again and given a fresh listener. Because the old
		// views are gone, findViewById on the activity resolves to the new ones. The method ends
		// with layoutSettingAfter, which loads the current values.
		includelayout.removeAllViewsInLayout();
		includelayout
				.addView(layoutInflater.inflate(R.layout.includesetting, null),
						0);
		settingLayoutScroolRl = (RelativeLayout) this
				.findViewById(R.id.settingLayoutScroolRl);
		// Picks a new random header color on each rebuild.
		this.ChangeTopColor();
		rlAllFloatingIcon = (RelativeLayout) includelayout
				.findViewById(R.id.rlAllFloatingIcon);
		rlAllSeekBar = (RelativeLayout) includelayout
				.findViewById(R.id.rlAllSeekBar);
		// --------------------------------------버튼 시작
		btnDeleteIcon = (Button) this.findViewById(R.id.btnDeleteIcon);
		btnDeleteIcon.setOnClickListener(this);
		btnServiceYn = (Button) this.findViewById(R.id.btnServiceYn);
		btnServiceYn.setOnClickListener(this);
		btnIconUsingYn = (Button) this.findViewById(R.id.btnIconUsingYn);
		btnIconUsingYn.setOnClickListener(this);
		
		// Reset before setAdapter so the selection callback caused by this rebuild is ignored
		// rather than saved.
		isDefaultSelectionDisableService = true;
		spFloatingDisableService = (Spinner) this
				.findViewById(R.id.spFloatingDisableService);
		spFloatingDisableService.setAdapter(arrayAdapterspinnerFloatingDisableService);
		spFloatingDisableService
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isDefaultSelectionDisableService) {
							try {
								// Saves the picked position, then calls startService on a running
								// service, which delivers another start command to it instead of
								// creating a second instance.
								Tools.savePreferences(mContext,
										"spinnerDisableServicePosition", String
												.valueOf(position));
								if ("True".equals(Tools.getPreferences(
										mContext, "exeServiceYn"))) {
									startService(new Intent(mContext,
											ScreenFilterService.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						isDefaultSelectionDisableService = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		isDefaultSelectionFloatingDirection = true;
		spFloatingDirection = (Spinner) this
				.findViewById(R.id.spFloatingDirection);
		spFloatingDirection.setAdapter(arrayAdapterspinnerFloatingDirection);
		spFloatingDirection
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isDefaultSelectionFloatingDirection) {
							try {
								// getApplicationContext() here is the same application context
								// held in mContext, so both spinners write to the same
								// preferences.
								Tools.savePreferences(getApplicationContext(),
										"spinnerDirectionPosition", String
												.valueOf(position));
								if ("True".equals(Tools.getPreferences(
										mContext, "exeServiceYn"))) {
									startService(new Intent(mContext,
											ScreenFilterService.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						isDefaultSelectionFloatingDirection = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		isDefaultSelectionFloatingAutoHide = true;
		spFloatingAutoHide = (Spinner) this
				.findViewById(R.id.spFloatingAutoHide);
		spFloatingAutoHide.setAdapter(arrayAdapterspinnerFloatingAutoHide);
		spFloatingAutoHide
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isDefaultSelectionFloatingAutoHide) {
							try {
								// Same pattern as the other spinners: save the position, then send
								// another start command only if exeServiceYn is "True".
								Tools.savePreferences(getApplicationContext(),
										"spinnerAutoHidePosition", String
												.valueOf(position));
								if ("True".equals(Tools.getPreferences(
										mContext, "exeServiceYn"))) {
									startService(new Intent(mContext,
											ScreenFilterService.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						isDefaultSelectionFloatingAutoHide = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		isDefaultSelectionFloatingFindIcon = true;
		spFloatingFindIcon = (Spinner) this
				.findViewById(R.id.spFloatingFindIcon);
		spFloatingFindIcon.setAdapter(arrayAdapterspinnerFloatingFindIcon);
		spFloatingFindIcon
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isDefaultSelectionFloatingFindIcon) {
							try {
								// Saves the find-icon position; the running service is notified
								// the same way as for the other spinners.
								Tools.savePreferences(getApplicationContext(),
										"spinnerFindIconPosition", String
												.valueOf(position));
								if ("True".equals(Tools.getPreferences(
										mContext, "exeServiceYn"))) {
									startService(new Intent(mContext,
											ScreenFilterService.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						isDefaultSelectionFloatingFindIcon = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		isDefaultSelectionFloatingHideIcon = true;
		spFloatingHideIcon = (Spinner) this
				.findViewById(R.id.spFloatingHideIcon);
		spFloatingHideIcon.setAdapter(arrayAdapterspinnerFloatingHideIcon);
		spFloatingHideIcon
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isDefaultSelectionFloatingHideIcon) {
							try {
								// Saves the hide-icon position; the running service is notified
								// the same way as for the other spinners.
								Tools.savePreferences(getApplicationContext(),
										"spinnerHideIconPosition", String
												.valueOf(position));
								if ("True".equals(Tools.getPreferences(
										mContext, "exeServiceYn"))) {
									startService(new Intent(mContext,
											ScreenFilterService.class));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						isDefaultSelectionFloatingHideIcon = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		isDefaultSelectionFloatingSelectIcon = true;
		spFloatingSelectIcon = (Spinner) this.findViewById(R.id.spFloatingSelectIcon);
		spFloatingSelectIcon.setAdapter(arrayAdapterspinnerFloatingSelectIcon);
		spFloatingSelectIcon
		.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the other spinners, a new pick sends an explicit intent carrying the
				// "SelectIconY" command extra rather than a plain start.
				if (!isDefaultSelectionFloatingSelectIcon) {
					try {
						Tools.savePreferences(getApplicationContext(),
								"spinnerSelectIconPosition", String
										.valueOf(position));
						if ("True".equals(Tools.getPreferences(
								mContext, "exeServiceYn"))) {
							ComponentName cn = new ComponentName(
									getPackageName(),
									ScreenFilterService.class.getName());
							Intent intentService = new Intent();
							intentService.putExtra("command",
									"SelectIconY");
							intentService.setComponent(cn);
							startService(intentService);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				isDefaultSelectionFloatingSelectIcon = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		titleBlockingRate = (TextView) this.findViewById(R.id.titleBlockingRate);
		String bright = Tools.getPreferences(getApplicationContext(),
				"pannelBrightVal");
		// A missing or empty brightness falls back to rgbMax, which puts the slider at progress 0.
		if (bright == null || "".equals(bright)) {
			bright = String.valueOf(StaticVoSetting.rgbMax);
		}

		seekbarBright = (SeekBar) this.findViewById(R.id.seekBarBright);
		seekbarBright.setMax(StaticVoSetting.rgbMax);
		// The slider is inverted against the stored value: progress = |rgbMax - stored| here, and
		// storing computes |rgbMax - progress|, so the stored number is the overlay alpha. A
		// stored 200 gives progress rgbMax-200, and reading that back gives 200 again.
		seekbarBright.setProgress(Math.abs(StaticVoSetting.rgbMax
				- Integer.parseInt(bright)));
		seekbarBright.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					Tools.savePreferences(mContext, "pannelBrightVal", ""
							+ Math.abs(StaticVoSetting.rgbMax
									- seekBar.getProgress()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// While dragging, the new alpha goes straight to the live overlay and its
					// window layout is updated. When the service view doesn't exist, only the
					// label changes.
					if (ScreenFilterService.transLayoutLL != null) {
						ScreenFilterService.transLayoutLL
								.getBackground()
								.setAlpha(Math.abs(StaticVoSetting.rgbMax - progress));
						ScreenFilterService.mWindowManager.updateViewLayout(
								ScreenFilterService.viewlayout,
								ScreenFilterService.mParams);
					}
					// The percentage is alpha over 255, truncated by the int cast: an alpha of 200
					// gives 200/255*100 = 78.43, shown as "78%".
					titleBlockingRate.setText(getString(R.string.app_blocking_rate) + " ( "
							+ (int)((Math.abs(StaticVoSetting.rgbMax - progress)/255f)*100)+"% )");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 컬러피커 추가
		rainbowAdapter = new RainbowPickerAdapter(this);
		final ExpandableHeightGridView gridViewColors = (ExpandableHeightGridView) findViewById(R.id.gridViewColors);
		gridViewColors.setAdapter(rainbowAdapter);
		gridViewColors.setExpanded(true);
		// A tapped swatch's color is stored as a string. If the overlay view exists, the overlay
		// is repainted with that color and the stored brightness is applied as alpha to the new
		// background; with no stored brightness the alpha is not touched.
		gridViewColors.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Tools.savePreferences(mContext,
							"pannelColor", String.valueOf(rainbowAdapter
									.getItemColor(position)));

					String bright = Tools.getPreferences(mContext,
							"pannelBrightVal");

					if (ScreenFilterService.transLayoutLL != null) {
						Tools.setPannelBackgroundColor(
								ScreenFilterService.transLayoutLL,
								rainbowAdapter.getItemColor(position));
						if (bright != null && !"".equals(bright)) {
							ScreenFilterService.transLayoutLL
									.getBackground().setAlpha(
											Integer.parseInt(bright));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnRebootYn = (Button) this.findViewById(R.id.btnRebootYn);
		btnRebootYn.setOnClickListener(this);

		btnNotificationtYn = (Button) this.findViewById(R.id.btnNotificationtYn);
		btnNotificationtYn.setOnClickListener(this);

		// 버전정보 넣기...
		PackageInfo pinfo = getPackageManager().getPackageInfo(
				this.getPackageName(), 0);
		// Kept for layoutSettingAfter; getPackageInfo can throw, and that propagates out of
		// layoutSetting to onResume's catch.
		sMyVersion = pinfo.versionName;

		btnLikeIt = (Button) this.findViewById(R.id.btnLikeIt);
		btnLikeIt.setOnClickListener(this);

		// Runs last, after every view and listener above has been found and wired.
		this.layoutSettingAfter();
	}

	/**
	 * Redraws the panel from preferences only. It is called after each toggle and at the end of
	 * layoutSetting. A flag shows the checked icon on the right only when it reads "True"; a
	 * missing value shows unchecked.
	 */
	private void layoutSettingAfter() throws Exception {
		// 서비스 실행유무에 따른 아이콘 집어넣기
		if ("True".equals(Tools.getPreferences(this, "exeServiceYn"))) {
			btnServiceYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.checked, 0);
		} else {
			btnServiceYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.unchecked, 0);
		}

		if ("True".equals(Tools.getPreferences(this, "btnIconUsingYn"))) {
			btnIconUsingYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.checked, 0);
		} else {
			btnIconUsingYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.unchecked, 0);
		}

		if ("True".equals(Tools.getPreferences(this, "btnRebootYn"))) {
			btnRebootYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.checked, 0);
		} else {
			btnRebootYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.unchecked, 0);
		}

		if ("True".equals(Tools.getPreferences(this, "btnNotificationtYn"))) {
			btnNotificationtYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.checked, 0);
		} else {
			btnNotificationtYn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.unchecked, 0);
		}

		// With a stored value the label uses it directly as alpha, which matches the live formula
		// because stored = |rgbMax - progress|. With nothing stored, the slider goes to rgbMax and
		// the label shows a bare "100%" without the title text.
		String bright = Tools.getPreferences(mContext, "pannelBrightVal");

		if (bright != null && !"".equals(bright)) {
			seekbarBright.setProgress(Math.abs(StaticVoSetting.rgbMax
					- Integer.parseInt(bright)));
			titleBlockingRate.setText(getString(R.string.app_blocking_rate) + " ( "
					+(int)((Integer.parseInt(bright))/255f*100)+"% )");
		} else {
			seekbarBright.setProgress(StaticVoSetting.rgbMax);
			titleBlockingRate.setText("100%");
		}

		TextView tvVersion = (TextView) this.findViewById(R.id.tvVersion);
		tvVersion.setText(getResources().getString(
				R.string.app_setting_version_title)
				+ " - " + sMyVersion);
		// Tapping the version line opens PopupBigAd; the listener is replaced on every redraw.
		tvVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentAds = new Intent(getApplicationContext(),
						PopupBigAd.class);
				startActivity(intentAds);
			}
		});

		// 스피너 지정해주기
		String spinnerDisableServicePosition = Tools.getPreferences(
				getApplicationContext(), "spinnerDisableServicePosition");
		if (spinnerDisableServicePosition != null
				&& !"".equals(spinnerDisableServicePosition)
				&& !"0".equals(spinnerDisableServicePosition)) {
			spFloatingDisableService.setSelection(Integer
					.parseInt(spinnerDisableServicePosition));	
		}else{
			spFloatingDisableService.setSelection(0);
		}
		String spinnerDirectionPosition = Tools
				.getPreferences(getApplicationContext(),
						"spinnerDirectionPosition");
		if (spinnerDirectionPosition != null
				&& !"".equals(spinnerDirectionPosition)
				&& !"0".equals(spinnerDirectionPosition)) {
			spFloatingDirection.setSelection(Integer
					.parseInt(spinnerDirectionPosition));	
		}else{
			spFloatingDirection.setSelection(0);
		}

		String spinnerAutoHidePosition = Tools.getPreferences(
				getApplicationContext(), "spinnerAutoHidePosition");
		if (spinnerAutoHidePosition != null
				&& !"".equals(spinnerAutoHidePosition)
				&& !"0".equals(spinnerAutoHidePosition)) {
			spFloatingAutoHide.setSelection(Integer
					.parseInt(spinnerAutoHidePosition));
		}else{
			spFloatingAutoHide.setSelection(0);
		}

		String spinnerFindIconPosition = Tools.getPreferences(
				getApplicationContext(), "spinnerFindIconPosition");
		if (spinnerFindIconPosition != null
				&& !"".equals(spinnerFindIconPosition)
				&& !"0".equals(spinnerFindIconPosition)) {
			spFloatingFindIcon.setSelection(Integer
					.parseInt(spinnerFindIconPosition));
		}else{
			spFloatingFindIcon.setSelection(0);
		}

		String spinnerHideIconPosition = Tools.getPreferences(
				getApplicationContext(), "spinnerHideIconPosition");
		if (spinnerHideIconPosition != null
				&& !"".equals(spinnerHideIconPosition)
				&& !"0".equals(spinnerHideIconPosition)) {
			spFloatingHideIcon.setSelection(Integer
					.parseInt(spinnerHideIconPosition));
		}else{
			spFloatingHideIcon.setSelection(0);
		}
		String spinnerSelectIconPosition = Tools.getPreferences(
				getApplicationContext(), "spinnerSelectIconPosition");
		if (spinnerSelectIconPosition != null
				&& !"".equals(spinnerSelectIconPosition)
				&& !"0".equals(spinnerSelectIconPosition)) {
			spFloatingSelectIcon.setSelection(Integer
					.parseInt(spinnerSelectIconPosition));
		}else{
			spFloatingSelectIcon.setSelection(0);
		}

		// Runs last so the visible panel matches the icon flag after every redraw.
		this.hideAndShowIconSetting();
	}

	/**
	 * Icon mode shows the floating-icon options and hides the slider panel; any other value shows
	 * the slider panel and hides the icon options.
	 */
	private void hideAndShowIconSetting() throws Exception {
		// 아이콘 사용여부에 따른 출력 달라짐
		if ("True".equals(Tools.getPreferences(this, "btnIconUsingYn"))) {
			rlAllSeekBar.setVisibility(View.GONE);
			rlAllFloatingIcon.setVisibility(View.VISIBLE);
		} else {
			rlAllSeekBar.setVisibility(View.VISIBLE);
			rlAllFloatingIcon.setVisibility(View.GONE);
		}
	}

	// 서비스 실행/중지 전환
	private void startService() throws Exception {
		// Toggles the service between running and stopped and stores the new state in
		// exeServiceYn. Only turning it on also changes the header color. Both paths end in
		// layoutSettingAfter so the check icon follows the new state.
		if ("True".equals(Tools.getPreferences(this, "exeServiceYn"))) {
			Tools.savePreferences(this, "exeServiceYn", "False");
			stopService(new Intent(this, ScreenFilterService.class));
		} else {
			Tools.savePreferences(this, "exeServiceYn", "True");
			startService(new Intent(this, ScreenFilterService.class));
			this.ChangeTopColor();
		}
		this.layoutSettingAfter();
	}

	private void ChangeTopColor() throws Exception {
		// Results 1 to 4 from Tools.randomNumber pick a fixed color each; any other result falls
		// through to the default panel color.
		int randomColor = Tools.randomNumber();
		if (randomColor == 1) {
			relativeTopTab.setBackgroundColor(this.getResources().getColor(
					R.color.dim_grey));
		} else if (randomColor == 2) {
			relativeTopTab.setBackgroundColor(this.getResources().getColor(
					R.color.panel_color_gblue_hl));
		} else if (randomColor == 3) {
			relativeTopTab.setBackgroundColor(this.getResources().getColor(
					R.color.panel_color_dblue_nor));
		} else if (randomColor == 4) {
			relativeTopTab.setBackgroundColor(this.getResources().getColor(
					R.color.panel_color_green_nor));
		} else {
			relativeTopTab.setBackgroundColor(this.getResources().getColor(
					R.color.panel_color_def_nor));
		}

	}

	/**
	 * 리스트 애니메이션 처리하기..
	 * 
	 * @param ll
	 */
	private void listViewAnimation(RelativeLayout ll) {
		// true makes the fade and the slide share the set's interpolator.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		// Slides from one own height above into place while fading in over the same 100 ms.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, +0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		// The 0.5 delay is a fraction of the 100 ms animation, so each child starts 50 ms after
		// the one before it.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		ll.setLayoutAnimation(controller);
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * layoutSetting runs before super.onResume, so the screen is rebuilt from preferences each
	 * time it returns to the foreground. The banner is made once and resumed after that.
	 */
	@Override
	protected void onResume() {
		try {
			// Rebuilding on every resume means changes made while the screen was away show up when
			// it returns.
			layoutSetting();
			if (adView == null)
				this.displayAdView();
			else
				adView.resume();
		} catch (Exception e) {
			e.printStackTrace();

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Forwards the pause so ad refresh follows the activity lifecycle.
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The banner is destroyed before super.onDestroy, while the activity is still valid.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	/**
	 * Builds a smart-size banner for the publisherId ad unit, attaches it to adLayout and requests
	 * an ad. A failure at any step is printed and swallowed.
	 */
	private void displayAdView() {
		try {
			layoutAds = (LinearLayout) this.findViewById(R.id.adLayout);
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(StaticVoSetting.publisherId);

			// Each time an ad loads, a random entrance animation is set on the container: results
			// 1 to 4 choose a zoom direction, and any other result zooms in from the top.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					int intRan = Tools.randomNumber();
					if (layoutAds != null) {
						if (intRan == 1) {
							layoutAds.setAnimation(Tools
									.animatZoomCenterToCenter(getApplicationContext()));
						} else if (intRan == 2) {
							layoutAds.setAnimation(Tools
									.animatZoomRightToCenter(getApplicationContext()));
						} else if (intRan == 3) {
							layoutAds.setAnimation(Tools
									.animatZoomLeftToCenter(getApplicationContext()));
						} else if (intRan == 4) {
							layoutAds.setAnimation(Tools
									.animatZoomBottomToCenter(getApplicationContext()));
						} else {
							layoutAds.setAnimation(Tools
									.animatZoomTopToCenter(getApplicationContext()));
						}
					}
				}
			});
			// The banner is added to its container before loadAd, so a loaded ad is drawn there as
			// soon as it arrives.
			layoutAds.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only defers to the default back handling, which finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
