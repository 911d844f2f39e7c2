/*
 * Runs the search screen: a keyword box above a pager with the hot-words and history pages, plus a
 * suggestion panel and a result area. Typing swaps the pager for the suggestion panel and reloads
 * SearchSuggestionFragment, and clearing the text swaps back. search() is the single entry point
 * for the edit box, the search button and the child pages. It saves the keyword, adds or retargets
 * the SearchResultFragment, hides the other panels and closes the keyboard. The cancel button
 * clears the text, removes the result fragment and reloads the history page.
 */
package com.netease.navigation.module.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.navigation.R;
import com.netease.navigation.base.fragment.ViewPagerFragment;
import com.netease.navigation.base.view.ToastHelper;
import com.netease.navigation.http.NavigationConfig;

public class SearchMainFragment extends ViewPagerFragment implements TextWatcher,TextView.OnEditorActionListener {
    private EditText searchEditText;
    private ImageButton cancelButton;
    private ImageButton searchButton;

    private View mainView;
    private LinearLayout suggestView;
    private LinearLayout resultView;

    private FragmentManager childFragmentManager;

    /**
     * Page order matters: onClick's getPage(1) relies on the history page being second.
     */
    @Override
    protected String[] getPageClasses() {
        return new String[]{
                HotSearchFragment.class.getName(),
                SearchHistoryFragment.class.getName()
        };
    }

    @Override
    protected String[] getPageTitles() {
        return mActivity.getResources().getStringArray(R.array.search_main_tab_array);
    }

    @Override
    protected View createPagerLayout(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.search_main_fragment, null);
        searchEditText = (EditText)view.findViewById(R.id.edit_text_search);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnClickListener(this);
        cancelButton = (ImageButton)view.findViewById(R.id.btn_cancel_search);
        // Sets the cancel button's starting visibility from the initial text, before any text
        // change fires.
        updateButtonState(cancelButton, searchEditText.getEditableText().toString());
        searchButton = (ImageButton)view.findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        view.findViewById(R.id.search_back).setOnClickListener(this);

        mainView = view.findViewById(R.id.search_main_view);
        suggestView = (LinearLayout) view.findViewById(R.id.search_suggest_view);
        resultView = (LinearLayout) view.findViewById(R.id.search_result_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The suggestion fragment lives outside the pager; onTextChanged later finds it by the
        // suggest_list_fragment id.
        childFragmentManager = this.getChildFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        ft.replace(R.id.suggest_list_fragment, new SearchSuggestionFragment());
        ft.commit();
        // Keeps the soft keyboard open when the screen appears.
        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void showMainView(){
        mainView.setVisibility(View.VISIBLE);
        suggestView.setVisibility(View.GONE);
    }

    public void showSuggestView(){
        mainView.setVisibility(View.GONE);
        suggestView.setVisibility(View.VISIBLE);
    }

    /**
     * Used while showing results, so that neither the pager area nor the suggestions cover the
     * result view.
     */
    public void hideAllViews(){
        mainView.setVisibility(View.GONE);
        suggestView.setVisibility(View.GONE);
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed; any other action returns false and falls
        // through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search(searchEditText.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * An empty box hides and disables the button. Otherwise the button is shown, enabled and
     * routed to onClick, which clears the text under btn_cancel_search.
     */
    private void updateButtonState(ImageButton button, String text) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
        }
        else{
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every non-empty change reloads suggestions as job 0; no text is passed to loadData.
        if (s != null && s.length() > 0){
            if (this.suggestView.isShown() == false) {
                showSuggestView();
            }

            SearchSuggestionFragment fragment = (SearchSuggestionFragment) childFragmentManager.findFragmentById(R.id.suggest_list_fragment);
            fragment.loadData(0);
        }
        else{
            // Empty text, including text cleared by the cancel button, returns to the hot and
            // history pager.
            showMainView();
        }
        updateButtonState(cancelButton,s.toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.search_back:
                mActivity.finish();
                break;
            case R.id.btn_search:
                NavigationConfig.logEvent(mActivity,"search_page_search", "search_page_search");
                if (this.searchEditText.getEditableText() != null)
                    search(this.searchEditText.getEditableText().toString());
                break;
            case R.id.btn_cancel_search:
                // Clearing the editable fires onTextChanged with empty text, which already shows
                // the main view and hides this button.
                searchEditText.getEditableText().clear();
                FragmentTransaction transaction = childFragmentManager.beginTransaction();
                SearchResultFragment fragment = (SearchResultFragment) childFragmentManager.findFragmentById(R.id.result_grid_fragment);
                // Only when a result fragment exists is it removed and the history page reloaded,
                // so the history reflects keywords saved by earlier searches.
                if (fragment != null ){
                    transaction.remove(fragment);
                    transaction.commit();
                    showMainView();
                    SearchHistoryFragment historyFragment = (SearchHistoryFragment)getPage(1);
                    if (historyFragment != null){
                        historyFragment.loadData(0);
                    }
                }
                break;
            default:break;
        }
    }

    public EditText getSearchEditText(){
        return searchEditText;
    }

    public void search(String keyword) {
        // An empty keyword only shows a toast. A keyword made only of spaces still searches, but
        // saveHistory skips storing it.
        if (!TextUtils.isEmpty(keyword)) {
            SearchRepository.saveHistory(mActivity,keyword);
            if (resultView.isShown() == false) {
                hideAllViews();
            }
            FragmentTransaction ft = childFragmentManager.beginTransaction();
            SearchResultFragment fragment = (SearchResultFragment) childFragmentManager.findFragmentById(R.id.result_grid_fragment);
            // The result fragment is created once with its first keyword; later searches reuse it
            // through setKeyword instead of adding another.
            if (fragment == null) {
                //第一次添加Fragment
                fragment = new SearchResultFragment(keyword);
                ft.add(R.id.result_grid_fragment, fragment);
                ft.commit();
            }
            else{
                fragment.setKeyword(keyword);
            }

            // Setting the text fires onTextChanged, which shows the suggestion panel and reloads
            // suggestions, so hideAllViews has to come after it.
            this.searchEditText.setText(keyword);
            hideAllViews();
            // The keyboard is dismissed, even though onActivityCreated forced it visible, so it
            // does not cover the results.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mActivity.getWindow().findViewById(R.id.edit_text_search).getWindowToken(), 0);
        }
        else{
            ToastHelper.makeText(mActivity, R.string.search_text_toast).show();
        }
    }
}
