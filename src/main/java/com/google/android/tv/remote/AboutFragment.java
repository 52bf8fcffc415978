/*
 * Builds the About screen: a version line read from the package manager, a text of tappable terms
 * links, and a licences button that asks CoreRemoteActivity to show the open-source licences.
 * TOS_TYPES and TOS_LABELS are parallel arrays that getTosLinks reads index by index, so the link
 * built for each label comes from the matching TosUtils type.
 */
package com.google.android.tv.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrivik.uptv.R;

/**
 * The app's version, the terms links and the open-source licences.
 */
public class AboutFragment extends Fragment {

    /**
     * Must keep the same length and order as TOS_LABELS, because getTosLinks pairs the two arrays
     * by index.
     */
    private static final int[] TOS_TYPES = {
            TosUtils.TERMS_OF_SERVICE, TosUtils.PRIVACY_POLICY, TosUtils.LEARN_MORE};
    private static final int[] TOS_LABELS = {
            R.string.tos_terms_of_service, R.string.tos_privacy_policy, R.string.tos_learn_more};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        TextView version = (TextView) rootView.findViewById(R.id.about_version);
        try {
            PackageInfo pInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            // The version name is appended directly after the activity_home_infos text.
            version.setText(getString(R.string.activity_home_infos) + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version view keeps whatever text the layout gave
            // it.
            e.printStackTrace();
        }

        TextView links = (TextView) rootView.findViewById(R.id.about_links);
        links.setText(getTosLinks(getActivity()));
        // Without LinkMovementMethod the URLSpans would be drawn as links but would not open when
        // tapped.
        links.setMovementMethod(LinkMovementMethod.getInstance());

        rootView.findViewById(R.id.about_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under any other host activity the licences button does nothing.
                if (getActivity() instanceof CoreRemoteActivity) {
                    ((CoreRemoteActivity) getActivity()).onOpenSourceLicenses();
                }
            }
        });
        return rootView;
    }

    /**
     * The terms of service, privacy policy and learn-more links of TosUtils, one a line.
     */
    static CharSequence getTosLinks(Context context) {
        SpannableStringBuilder links = new SpannableStringBuilder();
        for (int i = 0; i < TOS_TYPES.length; i++) {
            if (i > 0) {
                links.append('\n');
            }
            // Each span covers only its own label, running from start to the builder's new length.
            // With labels of 16 and 14 characters, the first span is 0-16, the newline sits at 16,
            // and the second span is 17-31.
            int start = links.length();
            links.append(context.getString(TOS_LABELS[i]));
            links.setSpan(new URLSpan(TosUtils.getURL(context, TOS_TYPES[i])), start,
                    links.length(), 0);
        }
        return links;
    }
}
