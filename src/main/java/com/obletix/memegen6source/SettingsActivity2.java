/*
 * Runs the app's settings screen. The activity places a preference fragment over its content view
 * and adds an up button. On a fresh install of the non-free build, it may offer to import from a
 * compatible free build. The nested fragment loads one of three preference XML sets by build type,
 * wires click handlers that open dialogs or other activities, and listens for shared-preference
 * changes while resumed. It rebuilds its screen when the default-category and random-check
 * settings must be kept in step. The activity also takes the custom-meme importer's callback and
 * shows the imported count, unless onDestroy has already run.
 */
package com.obletix.memegen6source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.obletix.help.ActivityHelper;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.CustomMemesImporter;
import com.obletix.help.EuDetector;
import com.obletix.help.GraficniHelper;
import com.obletix.help.NastavitveHelper;
import com.obletix.help.SyncHelper;
import com.obletix.help.TextHelper;

/**
 * Implements the importer listener so CustomMemesImporter can report back here; the fragment casts
 * its host activity to this type when it starts an import.
 */
public class SettingsActivity2 extends ActionBarActivity implements
		CustomMemesImporter.ImportCustomListener {

	private static final String LOG_TAG = "SettingsActivity2";
    private static final String gAnaliticsCategory = "SettingsScreen";


    /**
     * Set in onDestroy and read by importFinished, so a result that arrives after destruction
     * shows no dialog.
     */
    private boolean isDestroyed;
	private ActionBar actionBar;
	/**
	 * Self-reference for runnables and listeners, where a bare this would mean the anonymous
	 * class.
	 */
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.activity = this;

        // notranja koda vezana uz lokalizacijo
        TextHelper.checkCustomLocale(this);

        // The fullscreen flag goes on the window only when the stored setting asks for it, before
        // the fragment and action bar are set up.
        if (NastavitveHelper.getFullScreenMode(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        SettingsFragment2 mPrefsFragment = new SettingsFragment2();

        // android.R.id.content refers to the content
        // view of the activity
        mFragmentTransaction.replace(android.R.id.content, mPrefsFragment);
        // commit() is asynchronous, so the fragment's own onCreate can run after the rest of this
        // method.
        mFragmentTransaction.commit();

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			// show back button
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		isDestroyed = false;
		// Runs on every creation, but the check only prompts while the fresh-install flag is still
		// set.
		checkForImport();
	}

	private void checkForImport() {
		if (!AppVersion.isFreeVersion(this)) {
			boolean freshInstall = NastavitveHelper.getFreshInstall(this);
			if (freshInstall) {
				// The flag is reset before looking for the free build, so it is cleared whether or
				// not the dialog is shown.
				NastavitveHelper.setFreshInstall(this, false);

				boolean isFreeVersionInstalled = SyncHelper
						.isCompatibleFreeVersionInstalled(this);
				if (isFreeVersionInstalled) {
					SyncHelper.showImportDialog(this);
				}
			}
		}
	}

	/**
	 * Wraps the current title in a span of the given color and tints the back arrow with SRC_ATOP;
	 * the arrow tint is the fixed 0xffffffff, not the color argument.
	 */
	private void setActionbarTextColor(final ActionBar actBar, final int color) {
		String title = actBar.getTitle().toString();
		Spannable spannablerTitle = new SpannableString(title);
		spannablerTitle.setSpan(new ForegroundColorSpan(color), 0,
				spannablerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actBar.setTitle(spannablerTitle);

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(0xffffffff, android.graphics.PorterDuff.Mode.SRC_ATOP);

		actBar.setHomeAsUpIndicator(upArrow);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up (home) item is handled; any other item returns false.
		boolean handled = false;
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode,
			Intent intent) {
		Log.i(LOG_TAG, "onActivityResult requestCode " + requestCode);
		// Results with any request code other than 947 are logged and otherwise ignored.
		if (requestCode == 947) {
			SyncHelper.handleImportResult(resultcode, intent, activity);
		}
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
	}

	/**
	 * Preference screen hosted by the activity above; it holds no state beyond the two build flags
	 * read in onCreate.
	 */
	public static class SettingsFragment2 extends PreferenceFragment implements
			SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Boxed Boolean that is unboxed in addCorectPerfenences, so it must be assigned before
         * that call, as onCreate does.
         */
        private Boolean isFreeVersion;
		private boolean isFbMsgVersion;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			this.isFreeVersion = AppVersion.isFreeVersion(getActivity());
			this.isFbMsgVersion = AppVersion.isFbMsgVersion(getActivity());

			// Preferences must be loaded before initView, because findPreference returns null for
			// keys missing from the loaded XML, and each handler below is then skipped.
			addCorectPerfenences();

			initView();
		}

		/**
		 * Picks one of three XML sets: free with the FB-message build, other free builds, or the
		 * full build. A key looked up in initView may exist in only some of them.
		 */
		private void addCorectPerfenences() {
			if (isFreeVersion) {
                if (isFbMsgVersion) {
                    addPreferencesFromResource(R.xml.app_settings_fb_02);
                } else {
                    // load settings from xml resource
                    addPreferencesFromResource(R.xml.app_settings_02);
                }
            }
            else {
                addPreferencesFromResource(R.xml.app_settings_full_02);
			}
		}

		/**
		 * Also called after setPreferenceScreen(null) and a reload, so it must rebuild every
		 * summary and listener from scratch.
		 */
		private void initView() {


			// set fsAds summary
			if (isFreeVersion && !isFbMsgVersion) {
				final CheckBoxPreference fsAdsPerfernecne = (CheckBoxPreference) findPreference("FSAds");

				if (fsAdsPerfernecne != null) {
					boolean hasTimerBeenManualyReset = NastavitveHelper.getFSAdsTimerManualReset(getActivity());

					if (!hasTimerBeenManualyReset) {

						Log.i(LOG_TAG, "init() hasTimerBeenManualyReset == false");
						// 1209600000 ms divided by 86400000 ms per day gives 14, so before any
						// manual reset the summary shows the full interval of 14 days.
						long fsAdsResetInterval = 1209600000L;
						long resetInDays = fsAdsResetInterval  / (24*60*60*1000);
						String days = " " + getString(R.string.days);
						String fsAdsSumary = getString(R.string.settInterstitialAdsPart1);
						fsAdsPerfernecne.setSummary(fsAdsSumary + " " + resetInDays + days);

					}
					else {

						Log.i(LOG_TAG, "init() hasTimerBeenManualyReset == true");
						long fsAdsResetTime = NastavitveHelper.getFsAdsResetTime(getActivity());
						long razlikaFsReset = System.currentTimeMillis() - fsAdsResetTime;
						long fsAdsResetInterval = 1209600000L;
						// Days left are the truncated remainder plus one. With 3.5 days elapsed,
						// 10.5 remain, truncated to 10 and shown as 11. Once more than 15 days
						// have passed, the result drops to 0 or below.
						long resetInDays = ((fsAdsResetInterval - razlikaFsReset) / (24*60*60*1000)) + 1;

						// The singular unit is used unless more than one day remains, including
						// for zero or negative counts.
						String days = " " + getString(R.string.day);
						if (resetInDays > 1) {
							days = " " + getString(R.string.days);
						}

						String fsAdsSumary = getString(R.string.settInterstitialAdsPart1);
						fsAdsPerfernecne.setSummary(fsAdsSumary + " " + resetInDays + days);

					}

				}
			}



			Preference downloadMemesPerf = findPreference("downloadMemes");
			if (downloadMemesPerf != null) {
				downloadMemesPerf
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(
									Preference preference) {

								Intent donwloadActivity = new Intent(
										getActivity(), DonwloadActivity.class);
								getActivity().startActivity(donwloadActivity);
								// Returning false, as every handler here does, lets the preference
								// carry on with its default click handling.
								return false;
							}
						});
			}
			Preference importFromFreePerf = findPreference("importFromFree");
			if (importFromFreePerf != null) {
				importFromFreePerf
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(
									Preference preference) {

								boolean isFreeVersionInstalled = SyncHelper
										.isCompatibleFreeVersionInstalled(getActivity());
								if (isFreeVersionInstalled) {
									SyncHelper.sendImportRequest(getActivity());
								} else {
									// When no compatible free build is found, a dialog with only
									// an OK button explains it instead of sending the request.
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getActivity());
									builder.setMessage(getString(R.string.mgFreeMissing));

									builder.setPositiveButton(
											getString(R.string.Ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// User clicked OK button
												}
											});

									AlertDialog alert = builder.create();
									alert.show();

									// Called after show(), once the dialog's buttons have been
									// created.
									GraficniHelper.setRedButtonsForLoliPop(
											getActivity(), alert, false);
								}

								return false;
							}
						});
			}
			Preference importMg5CustomPref = findPreference("importMg5Custom");
			if (importMg5CustomPref != null) {
				importMg5CustomPref
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(
									Preference preference) {

								// Casts the host to SettingsActivity2 so it gets importFinished;
								// the cast throws a ClassCastException if the fragment sits in any
								// other activity.
								CustomMemesImporter.importCustomMemes(
										getActivity(),
										(SettingsActivity2) getActivity());

								return false;
							}
						});
			}
			Preference memeLanguagePerf = findPreference("memeLanguagePerf");
			if (memeLanguagePerf != null) {
				memeLanguagePerf
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {

								// Maps the stored language code to its position in the choice
								// list, so the current language starts checked.
								final int oldLocale = NastavitveHelper.getCustomLanguage(getActivity());
								final int currentChecked = TextHelper.getLanguageIndex(getActivity(), oldLocale);

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle(R.string.languageS);
								builder.setSingleChoiceItems(R.array.listLangString, currentChecked,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													// Tapping the checked entry does nothing. Any other
													// entry opens a confirmation while this list stays
													// open; showLangChangeDialog closes it.
													if (which!=currentChecked) {
														showLangChangeDialog(which, dialog);
													}
												}
											});


								AlertDialog alert = builder.create();
								alert.show();

								GraficniHelper.setRedButtonsForLoliPop(getActivity(), alert, false);

								return false;
							}
						});
			}
			Preference privacyPerf = findPreference("privacyKey");
			if (privacyPerf != null) {
				privacyPerf
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {

								EuDetector.showEuMessage(getActivity(), true);

								return false;
							}
						});
			}
			Preference creditsPref = findPreference("creditsKey");
			if (creditsPref != null) {

				creditsPref
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage(R.string.creditsText);
								builder.setTitle(R.string.setCredits);
								builder.setIcon(R.mipmap.ic_launcher);
								builder.setPositiveButton(R.string.Ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// OK
											}
										});

								AlertDialog alert = builder.create();
								alert.show();

								GraficniHelper.setRedButtonsForLoliPop(
										getActivity(), alert, false);

								// The message view only exists after show(). The text is set again
								// after the autolink mask because the mask applies to text set
								// afterwards, which turns web URLs in the credits into links.
								TextView textView = ((TextView) alert
										.findViewById(android.R.id.message));
								textView.setAutoLinkMask(Linkify.WEB_URLS);
								textView.setText(R.string.creditsText);

								return false;
							}
						});
			}
			Preference clearSearchPerf = findPreference("clearSearchHistory");
			if (clearSearchPerf != null) {
				clearSearchPerf
						.setOnPreferenceClickListener(new OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setTitle(R.string.setSearchHistory);
								builder.setMessage(R.string.clearSerchHistoryConfirm);
								builder.setPositiveButton(R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// History is cleared only on the positive answer;
												// the negative listener just closes the dialog.
												SearchAdapter
														.clearSeachHistory(getActivity());
											}
										});

								builder.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Cancel
											}
										});
								AlertDialog alert = builder.create();
								alert.show();

								GraficniHelper.setRedButtonsForLoliPop(
										getActivity(), alert, false);

								return false;
							}
						});
			}

		}

		/**
		 * Called only between onResume and onPause, where this fragment is registered as the
		 * listener.
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
            if (key.equals("memeDefaultCategory")) {

                int newCategoryValue = NastavitveHelper.getDefaultCategory(getActivity());
                // A default category of 6 forces the random check on, then clears and reloads the
                // screen so the checkbox shows the new value. If that write reaches these same
                // default preferences, this method runs again for showRandomCheck and makes no
                // change, since random is now enabled.
                if (newCategoryValue == 6) {
                    NastavitveHelper.setShowRandomCheck(getActivity(), true);

                    setPreferenceScreen(null);
                    addCorectPerfenences();
                    initView();
                }

                // The reported value is the category plus one, so category 2 is tracked as "3".
                long value = NastavitveHelper.getDefaultCategory(getActivity()) + 1;
                AnalitycsHelper.trackEvent(getActivity(), gAnaliticsCategory, "default category", "" + value, null);
            }
            else if (key.equals("showRandomCheck")) {
                int categoryValue = NastavitveHelper.getDefaultCategory(getActivity());
                if (categoryValue == 6) {
                    boolean isRandomEnabled = NastavitveHelper.getShowRandomCheck(getActivity());
                    // Turning random off while category 6 is the default moves the default to 2,
                    // which keeps the two settings consistent. The screen is then rebuilt.
                    if (!isRandomEnabled) {
                        NastavitveHelper.setDefaultCategory(getActivity(), 2);

                        setPreferenceScreen(null);
                        addCorectPerfenences();
                        initView();
                    }
                }
            }
            else if (key.equals("renderHq")) {
                boolean renderHq = NastavitveHelper.getRenderHq(getActivity());
                if (renderHq) {
                    AnalitycsHelper.trackEvent(getActivity(), gAnaliticsCategory, "RenderHQ", "on", null);
                }
                else {
                    AnalitycsHelper.trackEvent(getActivity(), gAnaliticsCategory, "RenderHQ", "off", null);
                }
            }
        }

		/**
		 * selected indexes listLangString, and the same index reads the numeric code from
		 * listLangInt, so the two arrays must match in order and length.
		 */
		private void showLangChangeDialog(final int selected, final DialogInterface listDialog) {
			String[] listLangInt = getActivity().getResources().getStringArray(R.array.listLangInt);
			final String newLocaleString = listLangInt[selected];
			// parseInt throws NumberFormatException if the entry is not a plain integer.
			final int newLocaleInt = Integer.parseInt(newLocaleString);
			String newLangString = TextHelper.getLanguageName(getActivity(), newLocaleInt);

			String msg = getString(R.string.changeLanguage) + " \"" + newLangString + "\"?";
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.yesDualLang,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {

							// The language list is closed on both answers, because it was left
							// open while the user confirmed.
							listDialog.dismiss();
							// Stores the string form of the code. Code 0 also resets the locale
							// before the app restarts.
							NastavitveHelper.setCustomLanguage(getActivity(), newLocaleString);

                            // Attempt at hard reset
                            if (newLocaleInt == 0)
                                TextHelper.resetLocale(getActivity());

							ActivityHelper.restartApp(getActivity());
						}
					});
			builder.setNegativeButton(R.string.noDualLang,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int id) {
							listDialog.dismiss();
						}
					});
			builder.setCancelable(true);

			AlertDialog alert = builder.create();
			alert.show();

			GraficniHelper.setRedButtonsForLoliPop(getActivity(), alert, true);
		}

		@Override
		public void onResume() {
			// Registered here and removed in onPause, so the screen reacts to changes only while
			// it is in the foreground.
			PreferenceManager.getDefaultSharedPreferences(getActivity())
					.registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}

		@Override
		public void onPause() {
			PreferenceManager.getDefaultSharedPreferences(getActivity())
					.unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}
	}

	/*
	 * Implementation for getting feedback from importer
	 */
	@Override
	public void importFinished(boolean wereErrors, final int count) {
		// The dialog is built inside runOnUiThread, so this callback can arrive on any thread. It
		// uses the activity field for context and shows only the count.
		if (!isDestroyed) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.create();

					String mg5CustomImportMsg01 = getString(R.string.mg5CustomImportMsg01);
					String mg5CustomImportMsg02 = getString(R.string.mg5CustomImportMsg02);
					// With count 5 the text reads mg5CustomImportMsg01 + " 5 " +
					// mg5CustomImportMsg02.
					String msg = mg5CustomImportMsg01 + " " + count + " "
							+ mg5CustomImportMsg02;
					dialog.setMessage(msg);
					dialog.setButton(AlertDialog.BUTTON_POSITIVE,
							getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					dialog.show();

					GraficniHelper.setRedButtonsForLoliPop(activity, dialog,
							false);

				}
			});
		}
	}

}
