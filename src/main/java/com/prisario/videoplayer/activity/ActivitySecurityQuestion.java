/*
 * Lets the user set a security question and answer, or answer the stored question to pass a check,
 * depending on the "operation_type" extra read in onCreate. In setting mode the user picks a
 * question from a popup list or types their own, and completeClicked validates the answer by the
 * chosen index before saving both strings through MyApplication.mPreference. In verify mode the
 * stored question is shown read-only and the typed answer must equal the stored answer exactly.
 * The caller gets RESULT_OK on every exit, and a "verify_state" extra of "ok" only after a
 * successful verification.
 */
package com.prisario.videoplayer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.videoplayer.activity.base.BaseActivity;
import com.prisario.videoplayer.activity.base.MyApplication;
import com.prisario.videoplayer.util.MyToast;
import com.prisario.videoplayer.view.skin.ColorLinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import video.player.mediaplayer.hdvideoplayer.R;

public class ActivitySecurityQuestion extends BaseActivity implements View.OnClickListener {
	private ColorLinearLayout more;
	private PopupWindow popupWindow;
	public static final int TYPE_SETTING = 0;
	public static final int TYPE_VERIFY = 1;
	private int type ;
	private String[] arrayData;
	private ArrayAdapter<String>mAdapter;
	private EditText edit1,edit2;
	/**
	 * Used only as a set of characters by checkQuestionIllegal: each character of the question is
	 * looked up in this literal string with contains(), so the brackets and "*" of the regex
	 * syntax also count as forbidden.
	 */
	private final String illegalChar1 = "[ `~!@#$\r%^\n&*()+=|{}':;',\\[\\].<>/~！@#￥%……（）——+|{}【】‘；："+ "”“’。，、]*";
	/**
	 * Same list as illegalChar1 plus the ASCII and full-width question marks, so "?" is allowed in
	 * a custom question but rejected in its answer.
	 */
	private final String illegalChar2 = "[ `~!@#$\r%^\n&*()+=|{}':;',\\[\\].<>/?~！@#￥%……（）——+|{}【】‘；："+ "”“’。，、？]*";
	/**
	 * -1 means no popup item has been chosen yet, which completeClicked treats the same as
	 * choosing the last item (a custom question).
	 */
	private int selectIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_safe_security_question);

		type = getIntent().getIntExtra("operation_type", TYPE_SETTING);
		arrayData = getResources().getStringArray(R.array.secrecy_question_array);
		findViewById(R.id.secrecy_back).setOnClickListener(this);
		findViewById(R.id.secrecy_button).setOnClickListener(this);
		TextView message = (TextView) findViewById(R.id.secrecy_text);
		edit1 = (EditText) findViewById(R.id.secrecy_eridtext_01);
		edit2 = (EditText) findViewById(R.id.secrecy_eridtext_02);

		more = (ColorLinearLayout) findViewById(R.id.secrecy_more);
		more.setOnClickListener(this);
	
		// In verify mode the question field is filled from preferences and locked, and the picker
		// is hidden, so only the answer field can be edited.
		if (type==TYPE_VERIFY) {
			message.setText(getString(R.string.secrecy_tip_1));
			edit1.setText(MyApplication.mPreference.getSecurityQuestionValue());
			edit1.setEnabled(false);
			edit1.setFocusable(false);
			more.setVisibility(View.GONE);
		} else {
			message.setText(getString(R.string.secrecy_tip_0));
		
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.secrecy_back:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.secrecy_more:
			selectSecurityQuestion();
			break;
		case R.id.secrecy_button:
			completeClicked();
			break;
		default:
			break;
		}
	}
	/**
	 * Hides the keyboard first so the drop-down is not covered, then shows one popup that is built
	 * the first time and reused after that.
	 */
	private void selectSecurityQuestion(){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0); 
		if(popupWindow == null){
			ListView listView = new ListView(getApplicationContext());
			mAdapter = new ArrayAdapter<String>(this, R.layout.fragment_safe_security_question_item, arrayData);
			listView.setAdapter(mAdapter);
			// The popup width is taken from edit1 when the popup is first built, so it lines up
			// with the question field.
			popupWindow = new PopupWindow(listView, edit1.getMeasuredWidth(), LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackgroundAlpha(1.0f);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();
					selectIndex = position;
					// The last entry of the question array stands for "write your own", so
					// choosing it clears the field for typing instead of copying its text.
					if(position != mAdapter.getCount() -1 ){
						edit1.setText(mAdapter.getItem(position));
					}else{
						edit1.setText("");
					}
				}
			});
		}
		setBackgroundAlpha(0.8f);
		popupWindow.showAsDropDown(edit1);
	}
	
	/**
	 * Dims the whole window while the popup is open (0.8); the popup's dismiss listener puts it
	 * back to 1.0.
	 */
	public void setBackgroundAlpha(float f) { 
		Window window = getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = f; 
		window.setAttributes(lp); 
	} 
	
	
	public void completeClicked() {
		String question = edit1.getText().toString();
		String answer = edit2.getText().toString();
		
		if(type == TYPE_VERIFY){
			String localAnswer = MyApplication.mPreference.getSecurityAnswerValue();
			if(isEmpty(answer)){
				MyToast.showToast(this, getString(R.string.input_error));
				return;
			}
			if(!answer.equals(localAnswer)){
				MyToast.showToast(this, getString(R.string.secrecy_failed));
				return;
			}
			Intent data = new Intent();
			data.putExtra("verify_state", "ok");
			setResult(RESULT_OK,data);
			finish();
		}else{
			// Custom question path: the question must be non-empty and free of illegalChar1
			// characters, then the answer must be non-empty and free of illegalChar2 characters.
			// For example, the answer "a?b" is rejected and the toast quotes "?".
			if(selectIndex == -1 ||  selectIndex == mAdapter.getCount() -1){
				if(isEmpty(question)){
					MyToast.showToast(this, getString(R.string.input_error));
					return;
				}
				String result = checkQuestionIllegal(question);
				if(result != null && !"".equals(result) ){
					MyToast.showToast(this, getString(R.string.secrecy_input_error_01)+"“"+result+"”");
					return;
				}
				if(isEmpty(answer)){
					MyToast.showToast(this, getString(R.string.input_error));
					return;
				}
				String result2 = checkAnswerIllegal(answer);
				if(result2 != null && !"".equals(result2) ){
					MyToast.showToast(this, getString(R.string.secrecy_input_error_02)+"“"+result2+"”");
					return;
				}
			}else{
				// Preset question path: the question text is not checked; each index has its own
				// rule for the answer. Indices 0-2 and 5-7 need letters or CJK ideographs only, 3
				// needs exactly five letters or digits, and 4 needs exactly six digits.
				if(selectIndex == 0){
					if(!isChineseOrLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_03));
						return;
					}
				}else if(selectIndex == 1){
					if(!isChineseOrLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_03));
						return;
					}
				}else if(selectIndex == 2){
					if(!isChineseOrLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_03));
						return;
					}
				}else if(selectIndex == 3){
					// Both tests together mean the length must be exactly 5: "ab12" and "ab1234"
					// fail here, while "ab12c" goes on to the letter/digit check.
					if(answer.length() < 5 || answer.length() > 5){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_05));
						return;
					}
					if(!isNumberLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_04));
						return;
					}
				}else if(selectIndex == 4){
					// The digit test runs before the length test, so "12a" reports the
					// not-a-number message, "12345" reports the length message, and an empty
					// answer passes isNumber and then fails on length.
					if(!isNumber(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_07));
						return;
					}
					if(answer.length() < 6 || answer.length() > 6){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_06));
						return;
					}
				}else if(selectIndex == 5){
					if(!isChineseOrLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_03));
						return;
					}
				}else if(selectIndex == 6){
					if(!isChineseOrLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_03));
						return;
					}
				}else if(selectIndex == 7){
					if(!isChineseOrLetter(answer)){
						MyToast.showToast(this, getString(R.string.secrecy_input_error_03));
						return;
					}
				}
			}
			MyToast.showToast(this, getString(R.string.secrecy_successed));
			MyApplication.mPreference.setSecurityQuestionValue(question);
			MyApplication.mPreference.setSecurityAnswerValue(answer);
			setResult(RESULT_OK);
			finish();
		}
	}
	private boolean isEmpty(String text){
		return (text == null || "".equals(text) || text.isEmpty());
	}
	/**
	 * Returns every offending character in input order, repeats included, e.g. "a&b&" gives "&&",
	 * and returns "" when the text is clean, which completeClicked treats as valid.
	 */
	private String checkQuestionIllegal(String text){
		String illegal = "";
		for(int i = 0; i < text.length(); i++){
			String temp = text.substring(i, i + 1);
			if (illegalChar1.contains(temp)) {
				illegal += temp;
			}
		}
		return illegal;
	}
	private String checkAnswerIllegal(String text){
		String illegal = "";
		for(int i = 0; i < text.length(); i++){
			String temp = text.substring(i, i + 1);
			if (illegalChar2.contains(temp)) {
				illegal += temp;
			}
		}
		return illegal;
	}
	//中英文验证
	private boolean isChineseOrLetter(String str){   
		String regex = "^[a-zA-Z\u4E00-\u9FA5]+$"; 
		Pattern p = Pattern.compile(regex); 
		Matcher m = p.matcher(str);
		return m.matches();   
	}   
	//验证英文数字
	private boolean isNumberLetter(String str){   
		String regex = "^[a-zA-Z0-9]+$"; 
		Pattern p = Pattern.compile(regex); 
		Matcher m = p.matcher(str);
		return m.matches();
	}   
	//验证数字
	private boolean isNumber(String str){
		// Starts true, so an empty string counts as a number; callers need a separate length
		// check.
		boolean flag = true;
		for(int i = 0; i < str.length(); i++){
			  if(!Character.isDigit(str.charAt(i))){
			        flag = false;
			        break;
			  }
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sends RESULT_OK without the "verify_state" extra, so a caller waiting on verification
		// sees it as not passed.
		setResult(RESULT_OK);
		finish();
	}

}
