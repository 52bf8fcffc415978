/*
 * Base conversation screen: it inflates the list layout, hooks a RecyclerView to an adapter that
 * holds the shared `page` list, and turns a pull-down into `onLoadPrevious`. Subclasses supply the
 * queries by overriding `getMessage` and the listener methods, and they use the mode constants,
 * `page`, `previousKey`, `nextKey` and `currentMode` as shared paging state. A Handler poll starts
 * in `onCreateView` and calls `getMessage(MODE_REFRESH_NEXT)` every 2000 ms. `onDestroyView`
 * removes it.
 */
package com.belrivik.uptv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrivik.uptv.R;
import com.belrivik.uptv.activity.HomeActivity;
import com.belrivik.uptv.adapters.ConversationViewAdapter;
import com.belrivik.uptv.interfaces.OnMessageListener;
import com.belrivik.uptv.interfaces.OnRefreshDataListener;
import com.belrivik.uptvlib.bdd.web.content.Message;
import com.belrivik.uptvlib.bdd.web.content.User;

import java.util.ArrayList;

public class AbstractMessageFragment
        extends Fragment
        implements OnMessageListener, OnRefreshDataListener {

    /**
     * Subclasses store the mode in `currentMode` before a query. The response handler reads it to
     * choose how a fetched batch merges: first fills the empty page, previous inserts older
     * messages at the top, next appends newer ones.
     */
    public static final int MODE_REFRESH_FIRST = 0;
    public static final int MODE_REFRESH_PREVIOUS = 1;
    public static final int MODE_REFRESH_NEXT = 2;

    public int currentMode = MODE_REFRESH_FIRST;

    ConversationViewAdapter mConversationAdapter;
    /**
     * This is the same list object given to the adapter. Rows change by adding to it and calling
     * notifyDataSetChanged, so it must be cleared or filled in place, never replaced.
     */
    ArrayList<Message> page = new ArrayList<>();
    /**
     * Paging cursors taken from server responses. In EventCommentFragment, null means the last
     * response had no key in that direction, and onLoadPrevious then fetches nothing.
     */
    String previousKey = null;
    String nextKey = null;
    boolean inhibRefresh = false;

    public Handler mHandler;
    public static final int TIME_REFRESH = 2000; //msec
    public SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        User userUptv = ((HomeActivity) getActivity()).getUserUptv();
        // A view made anew (the fragment kept) loads its first page anew, so the page starts empty.
        page.clear();
        mConversationAdapter = new ConversationViewAdapter(userUptv, page, this, getActivity());
        mSwipeRefreshLayout = rootView.findViewById(R.id.container);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.background_uptv_green),
                ContextCompat.getColor(getContext(), R.color.background_uptv_blue));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // The base method is empty, so a subclass that keeps this swipe must stop the
               // spinner itself, or the indicator stays on.
               onLoadPrevious();
            }
        });

        recyclerView = rootView.findViewById(R.id.listConversation);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(mConversationAdapter);
        // A Handler built with no argument binds to the calling thread's looper. Here that is the
        // main thread, so the poll runs where it may touch views.
        mHandler = new Handler();
        mHandler.postDelayed(refreshMessage, TIME_REFRESH);
        return rootView;
    }

    @Override
    public void onMessageSelect(Message message, View view) {

    }

    @Override
    public void onLoadPrevious() { }

    @Override
    public void onLoadNext() {
    }


    @Override
    public void onBtnQuizzClick(Message message, View view) {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-reposting poll with the view that started it. Without this, the runnable
        // keeps firing without a view, and the next view starts a second one.
        mHandler.removeCallbacks(refreshMessage);
    }

    private final Runnable refreshMessage = new Runnable() {
        @Override
        public void run() {
            // Each tick asks for messages after nextKey and then reschedules itself, so it repeats
            // every 2000 ms until its callbacks are removed, when the view is destroyed.
            getMessage(MODE_REFRESH_NEXT);
            mHandler.postDelayed(refreshMessage, TIME_REFRESH);
        }
    };

    /**
     * Subclasses override this to start a query for the given mode. The base version sends
     * nothing, so the poll does nothing unless it is overridden.
     */
    public void getMessage(int operation){
        Exception e = new Exception("Must be redifine in child !");
    }

}
