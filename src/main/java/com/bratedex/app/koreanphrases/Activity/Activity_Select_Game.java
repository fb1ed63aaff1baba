/*
 * Runs a timed four-choice quiz over phrases loaded from the local phrase table. onCreate builds a
 * query for one group of ten ids, or for all flagged rows when the group number is not positive,
 * and runs it in LoadPhrasesTask. When loading ends, the task calls resetQuiz, which clears the
 * score and builds a fresh 15-second CountDownTimer. The start button shows the first question and
 * starts the timer. Each choice click or timer expiry goes through submitAnswer, which records an
 * AnswerResult and then either advances to the next question or opens the result dialog, from
 * which the review dialog lists the answer history. The fields currentIndex, the counters,
 * finished and the answer strings are shared by these steps.
 */
package com.bratedex.app.koreanphrases.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.bratedex.app.koreanphrases.R;
import com.bratedex.app.koreanphrases.Utils.MyJNIService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import adapters.PhraseListAdapter;

import ads.BaseAdActivity;

import app.views.AnswerResult;
import app.views.PhraseViewHolders;

import app.phrases.AudioDownloader;
import app.phrases.FlagImageHelper;
import app.phrases.FontLoader;
import app.phrases.PhraseDatabase;
import app.phrases.PrefsHelper;

/**
 * Handles its own view clicks through onClick; the two dialogs use the separate listeners
 * reviewClickListener and resultClickListener.
 */
public class Activity_Select_Game extends BaseAdActivity implements View.OnClickListener {

	String themeValue;		
	boolean audioEnabled;
	ImageButton flagButton;
	Context appContext;
	Dialog resultDialog;
	ImageButton backButton;
	ScrollView scrollView;
	ImageButton resetButton;
	ImageButton audioButton;
	TextView timerText;
	TextView titleText;
	TextView resultText;
	TextView hintText;
	TextView questionText;
	TextView choiceAText;
	TextView choiceBText;
	TextView choiceCText;
	TextView choiceDText;
	Button reviewBottomCloseButton;
	Button resultCloseButton;
	Button resultReviewButton;
	Dialog reviewDialog;
	Activity hostActivity;
	ArrayList phrases;
	Button startButton;
	/**
	 * Set when the last question is scored; while true, choice clicks reopen the result dialog
	 * instead of scoring.
	 */
	private boolean finished=false;
	ImageButton reviewCloseButton;
	ImageButton displayToggleButton;
	CountDownTimer countDownTimer;
	/**
	 * Index into phrases of the question on screen; submitAnswer uses currentIndex+1 as the number
	 * answered so far.
	 */
	private int currentIndex = 0;
	private int correctCount = 0;
	private int wrongCount = 0;
	private int totalCount = 0;

	/**
	 * Written by showQuestion and read by submitAnswer; questionDisplay is stored with each answer
	 * for the review list.
	 */
	String correctAnswer="", questionDisplay = "";
	boolean remembered = false;
	/**
	 * Raw text behind each choice, without the "A : " prefix shown on screen, so it can be
	 * compared directly with correctAnswer.
	 */
	String choiceAAnswer="",choiceBAnswer = "",choiceCAnswer = "",choiceDAnswer = "";

	String languageCode="";
	/**
	 * Replaced by a new list on each resetQuiz, so the review dialog only shows answers from the
	 * current run.
	 */
	ArrayList answerHistory = null;
	/**
	 * Group number from the intent extra "group"; a value above zero selects ids (group-1)*10+1 to
	 * group*10, and any other value selects flagged rows.
	 */
	int groupNumber;

	/**
	 * Mirrors the group's practice flag shown by flagButton; it is set by the intent, by the
	 * toggle, and on finishing the quiz.
	 */
	boolean flagEnabled = false;

	/**
	 * Reads phrase rows in the background into phrases and sets totalCount; the first string
	 * argument is the SQL query to run.
	 */
	private class LoadPhrasesTask extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog progressDialog;
		private Activity activity;

		public LoadPhrasesTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Integer doInBackground(String... sql) {
			Cursor cursor = null;
			try{
				cursor = PhraseDatabase.getInstance().getDatabase(appContext).rawQuery(sql[0], null);
				cursor.moveToFirst();
				// totalCount is taken from the cursor before any rows are read; the catch block
				// below replaces it if reading fails partway.
				totalCount = cursor.getCount();

				if (cursor.getCount() > 0) {
					do {
						byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
						
						// Non-breaking spaces in both texts become plain spaces, and the integer
						// columns flag and isremember become booleans by comparing with 1;
						// languageCode names the translation column.
						PhraseViewHolders phrase = new PhraseViewHolders(cursor.getInt(cursor.getColumnIndex("_id")),
								cursor.getString(cursor.getColumnIndex("ko")).replace("\u00A0", " "),
								cursor.getString(cursor.getColumnIndex(languageCode)).replace("\u00A0", " "),
								blob,
								cursor.getInt(cursor.getColumnIndex("flag")) == 1,
								cursor.getInt(cursor.getColumnIndex("isremember")) == 1);
						
						
						phrases.add(phrase);
					} while (cursor.moveToNext());
				}
				cursor.close();

			} catch (Exception e) {
				e.printStackTrace();
				// A row that fails to load ends the list there: the count follows the phrases
				// loaded, and the cursor is closed.
				totalCount = phrases.size();
				if (cursor != null)
					cursor.close();
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// onCreate sets the title before this runs, so the count is appended to it, for
			// example "(21 to 30)" followed by "(10)".
			titleText.setText(titleText.getText()+ "(" + totalCount + ")");
			 
			switch (result) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}

			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// nothing
				}
			}

			// The quiz is reset only after the phrases are in place, since the start button and
			// pickChoices depend on phrases and totalCount.
			resetQuiz();
		}

		@Override
		protected void onPreExecute() {

			// The progress dialog is only created and shown when the activity is not already
			// finishing.
			if(!activity.isFinishing()) {
				progressDialog = new ProgressDialog(activity);

				progressDialog.setMessage("Loading ...");
				 
				progressDialog.show();
			}
		}
	}

	/**
	 * The preference defaults to true, meaning Korean is the question and the translations are the
	 * choices; when false, the roles are swapped. The same branch decides both what is displayed
	 * and what is stored in the answer fields.
	 */
	private void showQuestion(int index) {
		if(!PrefsHelper.getBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWKO", true)) {
			questionText.setText(((PhraseViewHolders) phrases.get(index)).getTranslation());
			questionDisplay = ((PhraseViewHolders) phrases.get(index)).getTranslation();

			// The choices are four distinct indices from 0 to totalCount-1, one of which is the
			// question's own index, so the correct text always appears once among A to D.
			int[] choices = pickChoices(index, totalCount-1, 0);
			choiceAText.setText("A : " + ((PhraseViewHolders) phrases.get(choices[0])).getKorean());
			choiceBText.setText("B : " + ((PhraseViewHolders) phrases.get(choices[1])).getKorean());
			choiceCText.setText("C : " + ((PhraseViewHolders) phrases.get(choices[2])).getKorean());
			choiceDText.setText("D : " + ((PhraseViewHolders) phrases.get(choices[3])).getKorean());

			correctAnswer = ((PhraseViewHolders) phrases.get(index)).getKorean();
			remembered = ((PhraseViewHolders) phrases.get(index)).isRemembered();

			choiceAAnswer = ((PhraseViewHolders) phrases.get(choices[0])).getKorean();
			choiceBAnswer = ((PhraseViewHolders) phrases.get(choices[1])).getKorean();
			choiceCAnswer = ((PhraseViewHolders) phrases.get(choices[2])).getKorean();
			choiceDAnswer = ((PhraseViewHolders) phrases.get(choices[3])).getKorean();

		} else {
			questionText.setText(((PhraseViewHolders) phrases.get(index)).getKorean());
			questionDisplay = ((PhraseViewHolders) phrases.get(index)).getKorean();

			int[] choices = pickChoices(index, totalCount-1, 0);
			choiceAText.setText("A : " + ((PhraseViewHolders) phrases.get(choices[0])).getTranslation());
			choiceBText.setText("B : " + ((PhraseViewHolders) phrases.get(choices[1])).getTranslation());
			choiceCText.setText("C : " + ((PhraseViewHolders) phrases.get(choices[2])).getTranslation());
			choiceDText.setText("D : " + ((PhraseViewHolders) phrases.get(choices[3])).getTranslation());

			correctAnswer = ((PhraseViewHolders) phrases.get(index)).getTranslation();
			remembered = ((PhraseViewHolders) phrases.get(index)).isRemembered();

			choiceAAnswer = ((PhraseViewHolders) phrases.get(choices[0])).getTranslation();
			choiceBAnswer = ((PhraseViewHolders) phrases.get(choices[1])).getTranslation();
			choiceCAnswer = ((PhraseViewHolders) phrases.get(choices[2])).getTranslation();
			choiceDAnswer = ((PhraseViewHolders) phrases.get(choices[3])).getTranslation();
		}

		// The row's stored data is passed through MyJNIService.PlayBuffer and the returned bytes
		// are played; any failure is only logged and the question stays on screen.
		if(audioEnabled) {
			try {
				
				byte[] playAudio = MyJNIService.getInstance().PlayBuffer(((PhraseViewHolders)phrases.get(index)).getData());	
				AudioDownloader audioDownloader = AudioDownloader.getInstance();
				audioDownloader.play(playAudio, (Activity)appContext, null);
		
				} catch(Exception e){
					e.printStackTrace();
			}
		}
	}

	/**
	 * Scores the current question, then either ends the run or moves on. The timer is cancelled
	 * first so it cannot expire while the answer is being scored; it is restarted only when
	 * another question follows.
	 */
	private void submitAnswer(boolean remember,String selected, String correct) {

		countDownTimer.cancel();

		AnswerResult result = null;

		// The comparison is by text, so a distractor whose text equals the answer also counts as
		// correct.
		if (selected.equals(correct)) {
			resultText.setBackgroundColor(Color.GREEN);

			result = new AnswerResult(remember, true, correct, selected);

			correctCount++;
		} else {
			resultText.setBackgroundColor(Color.RED);
			result = new AnswerResult(remember, false, correct, selected);
			wrongCount++;
		}
		result.setQuestion(questionDisplay);

		answerHistory.add(result);

		// Example: 3 correct with currentIndex 3 gives 3*100/4 = 75, shown as "3/4/75.00%".
		float percent = (correctCount*100f/(currentIndex+1));
		resultText.setText(correctCount + "/" + (currentIndex+1) + "/" + String.format("%.2f", percent) + "%");

		// On the last question the timer stays cancelled; a positive group is marked as practiced
		// in the database, and the flag icon is switched on.
		if (currentIndex == phrases.size() - 1) {
			finished=true;
			showResultDialog(hostActivity,correctCount,wrongCount);
			if(groupNumber > 0)
				PhraseDatabase.getInstance().updateFlag("practice", 1, groupNumber);
			flagEnabled = true;
			flagButton.setImageResource(R.drawable.svg_action_correct_black);
		} else {
			currentIndex++;
			showQuestion(currentIndex);
			countDownTimer.start();
		}
	}

	/**
	 * Returns four distinct indices between min and max inclusive, one of which is correctIndex.
	 * Example: with max 9, min 0 and correctIndex 3, the set starts as {3}; draws of 7, 3, 0 and 5
	 * give {0,3,5,7}, because the repeated 3 is ignored.
	 */
	private int[] pickChoices(int correctIndex, int max, int min) {
		Random random = new Random();
		Set<Integer> seen = new HashSet<>();

		seen.add(correctIndex);

		// The loop only ends if the range holds at least four values; the start button requires
		// more than four phrases before any question is shown.
		while (seen.size() < 4) {
			int index = random.nextInt(max - min + 1) + min;
			seen.add(index);
		}

		// The positions in the array follow the set's iteration order, not the order in which the
		// indices were drawn.
		int[] ret = new int[seen.size()];
		int i = 0;

		for (int s : seen)
			ret[i++] = s;

		return ret;
	}

	/**
	 * Shows answerHistory in a list dialog; if a review dialog is already showing, it returns
	 * without doing anything.
	 */
	synchronized void showReviewDialog() {

		try {
			
			if (reviewDialog != null && reviewDialog.isShowing()) {
				return;
			}

			// The banner is hidden while the review is open; both close buttons in
			// reviewClickListener make it visible again.
			AdView mAdView = findViewById(R.id.adview);
			if (mAdView != null) {
				mAdView.setVisibility(View.GONE);
			}

			reviewDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
			reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater factory = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View dlgView = factory.inflate(R.layout.result_view_dialog, null, false);

			reviewDialog.setCanceledOnTouchOutside(false);
			reviewDialog.setContentView(dlgView);

			reviewCloseButton = (ImageButton) dlgView.findViewById(R.id.close_button);

			ImageButton resetButton = (ImageButton) dlgView.findViewById(R.id.reset_button);

			TextView reviewTitle = (TextView) dlgView.findViewById(R.id.title_text);

			reviewTitle.setText(getString(R.string.review_phrases));

			resetButton.setVisibility(View.GONE);

			reviewCloseButton.setOnClickListener(reviewClickListener);

			ListView lv = (ListView) dlgView.findViewById(R.id.view_list);

			lv.setAdapter(new PhraseListAdapter(this, R.layout.phrase_list_item_style,answerHistory));

			reviewBottomCloseButton = (Button) reviewDialog.findViewById(R.id.close_review_button);

			reviewBottomCloseButton.setOnClickListener(reviewClickListener);

			if(!hostActivity.isFinishing()) {
				reviewDialog.show();	
			}			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new summary dialog with the correct and wrong counts each time it is called, unless
	 * one is already showing. It is called at the end of a run and again by choice clicks after
	 * the run has finished.
	 */
	public synchronized void showResultDialog(Activity activity,int correct,int wrong) {

		try {

			if ((resultDialog != null) && (resultDialog.isShowing())) {
				// if it's not null and showing, don't do anything
				return;
			} else {
				// create a new one
				resultDialog = new Dialog(activity);
			}

			resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater factory = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			View dlgView = factory.inflate(R.layout.summary_result_style, null, false);

			resultDialog.setCanceledOnTouchOutside(false);
			resultDialog.setContentView(dlgView);

			TextView correctText = (TextView) dlgView.findViewById(R.id.correct_text);

			TextView wrongText = (TextView) dlgView.findViewById(R.id.wrong_text);

			correctText.setText("" + correct);

			wrongText.setText("" + wrong);

			resultReviewButton = (Button) resultDialog.findViewById(R.id.review_button);

			resultReviewButton.setOnClickListener(resultClickListener);

			resultCloseButton = (Button) resultDialog.findViewById(R.id.close_review_button);

			resultCloseButton.setOnClickListener(resultClickListener);

			if(!hostActivity.isFinishing()) {
				
			// show it
			resultDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_reset_quiz:
				resetQuiz();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Both close buttons only dismiss the review and restore the banner; the quiz state is left as
	 * it is.
	 */
	View.OnClickListener reviewClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				
				case R.id.close_review_button:{
					
					if(reviewDialog != null && reviewDialog.isShowing()) {
						reviewDialog.dismiss();
					}					
					
					AdView mAdView = findViewById(R.id.adview);
					if(mAdView != null) {
						mAdView.setVisibility(View.VISIBLE);
					}
				}
				break;
				case R.id.close_button:{
					
					if(reviewDialog != null && reviewDialog.isShowing()) {
						reviewDialog.dismiss();
					}

					AdView mAdView = findViewById(R.id.adview);
					if(mAdView != null) {
						mAdView.setVisibility(View.VISIBLE);
					}
					
					// do not reset , just close
				}
					break;
			}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener resultClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.close_review_button:{

						if(resultDialog != null && resultDialog.isShowing()) {
							resultDialog.dismiss();
						}
					}
					break;
					// The review is opened before the summary is dismissed, so the two dialogs are
					// not both gone at any point.
					case R.id.review_button:{
						showReviewDialog();

						if(resultDialog != null && resultDialog.isShowing()) {
							resultDialog.dismiss();
						}
					}break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};


	/**
	 * Clears the score, index and history, and hides the quiz views behind the start button. It
	 * does not reload phrases or change totalCount. Any running timer is cancelled and replaced,
	 * but the new timer is not started here; the start button starts it.
	 */
	void resetQuiz () {

		resetButton.setVisibility(View.GONE);

		currentIndex = 0;
		correctCount = 0;
		wrongCount = 0;
		questionText.setVisibility(View.VISIBLE);
		resultText.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		timerText.setVisibility(View.GONE);
		hintText.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
		answerHistory = new ArrayList();
		timerText.setText("10:00");
		finished = false;
		questionText.setText("");
		resultText.setText("");

		if(countDownTimer != null)
			countDownTimer.cancel();

		// 15000 ms gives "00:15"; the "10:00" set above is replaced at once.
		int timerSetting = 15000;

		timerText.setText(String.format("00:%02d", timerSetting / 1000));

		// Ticks every 500 ms; millisUntilFinished/1000 truncates, so 14600 shows as "00:14".
		countDownTimer = new CountDownTimer(timerSetting, 500) {

			public void onTick(long millisUntilFinished) {
				String hms = String.format("00:%02d", millisUntilFinished/1000);

				timerText.setText(hms);
			}

			public void onFinish() {

				resultText.setBackgroundColor(Color.RED);
				if (currentIndex == phrases.size()) {
					finished = true;

					showResultDialog(hostActivity, correctCount, wrongCount);

				} else {

					// time is up: count the question as unanswered
					timerText.setText("00:00");
					timerText.invalidate();
					// An expired question is submitted with an empty selection, which scores as
					// wrong whenever the answer text is not empty, and then moves to the next
					// question.
					submitAnswer(remembered, "",correctAnswer);
				}
			}
		};
	}


	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.flag_toggle_view:
					// for practice
					if(flagEnabled) {
						flagEnabled = false;

						flagButton.setImageResource(R.drawable.svg_action_star_off_black);

						if(groupNumber > 0) {
							PhraseDatabase.getInstance().updateFlag("practice", 0, groupNumber);
						}

					} else {
						flagEnabled = true;
						flagButton.setImageResource(R.drawable.svg_action_correct_black);
						if(groupNumber > 0) {
							PhraseDatabase.getInstance().updateFlag("practice", 1, groupNumber);
						}

					}

					break;
				case R.id.close_button:
					finish();
					// falls through: the quiz is reset as well
				case R.id.reset_button:
					resetQuiz();
					
					break;
				// Flips audio playback and saves the choice, so later sessions start with the same
				// setting.
				case R.id.audiotoggle_button:
					
					if (audioEnabled) {
						audioEnabled = false;
						audioButton.setImageResource(R.drawable.svg_av_volume_up_black);						
						PrefsHelper.putBoolean(appContext,"PREF_AUDIO_ENABLE_IN_PRACTICE",false);	
					} else {
						audioEnabled = true;
						audioButton.setImageResource(R.drawable.svg_av_volume_up_pressed_black);						
						PrefsHelper.putBoolean(appContext,"PREF_AUDIO_ENABLE_IN_PRACTICE",true);
					}					
					break;
				case R.id.display_toggle_view :
					try {
						// swap display			
						if (PrefsHelper.getBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWKO", true)) {
							PrefsHelper.putBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWKO", false);
							FlagImageHelper.setFlagImage(displayToggleButton, languageCode);
							
							// Searches pref_langs_label for languageCode and uses the same
							// position in pref_langs_values for the toast; if no entry matches, k
							// falls back to the last index.
							String[] codeArray = getResources().getStringArray(R.array.pref_langs_label);
							int k = 0;
							while(k < codeArray.length) {
								if(codeArray[k].equals(languageCode))
									break;
								k++;
							}

							if(k == codeArray.length)
								k--;

							String[] langArray = getResources().getStringArray(R.array.pref_langs_values);

							Toast.makeText(this, getString(R.string.display_toggle_disp) + " "+langArray[k], Toast.LENGTH_SHORT).show();
						} else {
							PrefsHelper.putBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWKO", true);
							displayToggleButton.setImageResource(R.drawable.kr);
							Toast.makeText(this, getString(R.string.display_toggle_disp) + " Korean", Toast.LENGTH_SHORT).show();
						}

						// The quiz restarts so the new direction applies from the first question,
						// not partway through a run.
						resetQuiz();
					} catch(Exception e)
					{

					}
					break;
				case R.id.choice_a_text:
					// After the run has finished, the choices only reopen the summary; the four
					// choice cases differ only in which stored answer they submit.
					if (finished) {
						showResultDialog(hostActivity, correctCount, wrongCount);
					} else {
						submitAnswer(remembered, choiceAAnswer, correctAnswer);
					}
					break;
				case R.id.choice_b_text:
					if (finished) {
						showResultDialog(hostActivity, correctCount, wrongCount);
					} else {
						submitAnswer(remembered, choiceBAnswer, correctAnswer);
					}
					break;
				case R.id.choice_c_text:
					if (finished) {
						showResultDialog(hostActivity, correctCount, wrongCount);
					} else {
						submitAnswer(remembered, choiceCAnswer, correctAnswer);
					}
					break;
				case R.id.choice_d_text:
					if (finished) {
						showResultDialog(hostActivity, correctCount, wrongCount);
					} else {
						submitAnswer(remembered, choiceDAnswer, correctAnswer);
					}
					break;
				case R.id.start_button:{

					// The reset button is shown even when the size check below stops the start.
					resetButton.setVisibility(View.VISIBLE);

					// At least five phrases are needed; pickChoices needs four distinct indices
					// and could not finish with fewer.
					if (phrases.size() <= 4) {
						Toast.makeText(hostActivity.getApplicationContext(), getString(R.string.needo_more), Toast.LENGTH_SHORT).show();
						return;
					}

					questionText.setVisibility(View.VISIBLE);
					resultText.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.VISIBLE);
					timerText.setVisibility(View.VISIBLE);
					hintText.setVisibility(View.VISIBLE);
					startButton.setVisibility(View.GONE);

					showQuestion(currentIndex);
					finished=false;
					countDownTimer.start();
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		themeValue = sharedPrefs.getString("theme_preference_updated", "1");

		// The theme is set before setContentView so the inflated layout uses it; the value "2"
		// selects the dark layout as well.
		if(themeValue.equals(("2"))) {

			setTheme(R.style.AppTheme2);

			setContentView(R.layout.activity_select_game_black);
		} else {

			setTheme(R.style.AppTheme1);

			setContentView(R.layout.activity_select_game);
		}

		appContext = this;

		backButton = (ImageButton) findViewById(R.id.close_button);
		resetButton = (ImageButton) findViewById(R.id.reset_button);

		titleText = (TextView) findViewById(R.id.title_text);

		displayToggleButton = (ImageButton) findViewById(R.id.display_toggle_view);

		flagButton = (ImageButton) findViewById(R.id.flag_toggle_view);

		flagButton.setVisibility(View.VISIBLE);

		flagButton.setOnClickListener(this);

		displayToggleButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(this);

		resetButton.setOnClickListener(this);

		displayToggleButton.setOnClickListener(this);
		
		audioButton = (ImageButton) findViewById(R.id.audiotoggle_button);
		audioButton.setVisibility(View.VISIBLE);
		audioButton.setOnClickListener(this);
		// The audio setting defaults to on when the preference has never been saved.
		audioEnabled = PrefsHelper.getBoolean(appContext, "PREF_AUDIO_ENABLE_IN_PRACTICE", true);
		if(audioEnabled)
			audioButton.setImageResource(R.drawable.svg_av_volume_up_pressed_black);
		else
			audioButton.setImageResource(R.drawable.svg_av_volume_up_black);

		// Get language Code
		languageCode = sharedPrefs.getString("language_preference", "en");

		hostActivity = this;

		// The flag image uses languageCode before the "ko" replacement below, while the query uses
		// the replaced code.
		if(!PrefsHelper.getBoolean(this,"pref_PREF_DISPLAY_IN_REVIEWKO", true)) {
			FlagImageHelper.setFlagImage(displayToggleButton, languageCode);
		} else {
			displayToggleButton.setImageResource(R.drawable.kr);
		}

		// A Korean language preference would make the translation column the same as ko, so "en"
		// is used as the translation column instead.
		if(languageCode.toLowerCase().equals("ko".toLowerCase()))
			languageCode = "en";

		resultText = (TextView) findViewById(R.id.result_text);

		hintText = (TextView) findViewById(R.id.hint_text);
		scrollView =	(ScrollView) findViewById(R.id.scrollView1);
		startButton = (Button) findViewById(R.id.start_button);
		timerText = (TextView) findViewById(R.id.time_text);
		questionText = (TextView) findViewById(R.id.text_description);
		choiceAText = (TextView) findViewById(R.id.choice_a_text);
		choiceBText = (TextView) findViewById(R.id.choice_b_text);
		choiceCText = (TextView) findViewById(R.id.choice_c_text);
		choiceDText = (TextView) findViewById(R.id.choice_d_text);

		choiceAText.setTypeface(FontLoader.getTypeface(this, "fonts/RobotoCondensed-Regular.ttf"));
		choiceBText.setTypeface(FontLoader.getTypeface(this, "fonts/RobotoCondensed-Regular.ttf"));
		choiceCText.setTypeface(FontLoader.getTypeface(this, "fonts/RobotoCondensed-Regular.ttf"));
		choiceDText.setTypeface(FontLoader.getTypeface(this, "fonts/RobotoCondensed-Regular.ttf"));

		phrases = new ArrayList<PhraseViewHolders>();

		Bundle extras = getIntent().getExtras();

		// The intent extras are read without a null check; "group" and "flag" come from the
		// caller.
		groupNumber = extras.getInt("group");

		if(extras.getInt("flag") == 0) {
			flagEnabled = false;
			flagButton.setImageResource(R.drawable.svg_action_star_off_black);
		}
		else {
			flagEnabled = true;
			flagButton.setImageResource(R.drawable.svg_action_correct_black);
		}
		// Example: group 3 gives starting 20 and ending 30, so ids 21 to 30 are queried and the
		// title shows "(21 to 30)".
		int starting = (groupNumber-1) * 10;
		int ending = starting+10;

		if(groupNumber > 0) {
			new LoadPhrasesTask(this).execute("SELECT _id, ko, " + languageCode + ", flag , isremember,data FROM " + "Koreaphrases" + " where  (_id >= " + (starting+1) + ") AND  (_id <= " + (ending) + ") ORDER by _id ASC");
		} else {
			flagButton.setVisibility(View.GONE);
			new LoadPhrasesTask(this).execute("SELECT _id, ko, " + languageCode + ", flag ,isremember,data FROM " + "Koreaphrases" + " where flag = " + 1 + " ORDER by _id ASC ");
		}

		if(groupNumber > 0)
			titleText.setText(this.getString(R.string.quiz_mode)+" (" + (starting + 1) +" to " + ending + ")");
		else
			titleText.setText(this.getString(R.string.selected_items_title));

		startButton.setOnClickListener(this);

		choiceAText.setOnClickListener(this);
		choiceBText.setOnClickListener(this);
		choiceCText.setOnClickListener(this);
		choiceDText.setOnClickListener(this);
		
		initAdContainer();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps onFinish from scoring a question or opening a dialog after
		// the activity is destroyed.
		super.onDestroy();
		if(countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_quiz, menu);
		return true;
	}
}
