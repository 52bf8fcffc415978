/*
 * Shows, as a popup, a list of quiz items passed in by the launching Intent and returns the item
 * the user picks. onCreate reads the serialized ArrayList of QuizzItem stored under the quizzitem
 * string key and hands it to populateQuizz, which builds a QuizzViewAdapter with this activity as
 * its callback. A tap on a row comes back through onRecyclerViewElementClicked, which sends the
 * chosen item back as an OK result and finishes; the action button leaves through onBackPressed
 * instead.
 */
package com.belrivik.uptv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.belrivik.uptv.R;
import com.belrivik.uptv.adapters.QuizzViewAdapter;
import com.belrivik.uptv.framework.QuizzItem;
import com.belrivik.uptvlib.activity.AbstractUpTvActivity;
import com.belrivik.uptvlib.bdd.web.content.User;

import java.util.ArrayList;

public class QuizzActivity extends AbstractUpTvActivity implements QuizzViewAdapter.RecyclerViewAdapterCallBack {

    User user;
    // Controls
    private RecyclerView listQuestions;
    RelativeLayout animLoadingIcone;

    // End Controls

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setActivityAsPopup(0.8, 0.7);

        listQuestions = findViewById(R.id.recyclerview_list);
        listQuestions.setNestedScrollingEnabled(false);
        listQuestions.setHasFixedSize(true);
        // With a view cache of zero and the drawing cache off, every row that scrolls back into
        // view is rebound by the adapter rather than reused as is.
        listQuestions.setItemViewCacheSize(0);
        listQuestions.setDrawingCacheEnabled(false);
        animLoadingIcone = findViewById(R.id.loadingPanel);
        animeLoading(false);

        Button button = findViewById(R.id.quizz_action);
        user = mUpTvProviderUtils.getUser();
        try {
            // The listener below is attached only after populateQuizz returns; if the cast or
            // population throws, the exception is printed and the action button keeps no listener.
            populateQuizz((ArrayList<QuizzItem>) getIntent().getSerializableExtra(getString(R.string.quizzitem)));
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_quizz;
    }

    /*
            Initialiser les données
         */
    public void populateQuizz(ArrayList<QuizzItem> quizzItems) {
        QuizzViewAdapter mAdapter = null;
        // Passing this as the first argument is what routes row clicks back to
        // onRecyclerViewElementClicked.
        mAdapter = new QuizzViewAdapter(this, getApplicationContext());
        mAdapter.addObjects(quizzItems);
        listQuestions.setAdapter(mAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        listQuestions.setLayoutManager(manager);
    }

    /*
      interface d'évenement pour la liste
    */
    @Override
    public void onRecyclerViewElementClicked(View v, int index, QuizzItem item) {
        // The caller receives the clicked QuizzItem under the item string key along with
        // RESULT_OK.
        Intent i = new Intent();
        i.putExtra(getString(R.string.item), item);
        setResult(AbstractUpTvActivity.RESULT_OK, i);
        this.finish();
    }

}
