/*
 * Inflates fragment_home, whose root is cast to a TextView, and shows the "page_text" argument in
 * it; the fragment must be given arguments before it is shown, since getArguments() is null
 * otherwise.
 */
package com.app.mr80dollar.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.mr80dollar.R;

/**
 * The Home screen: shows the text given to it as "page_text".
 */
public class Homefragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TextView page_text = (TextView) inflater.inflate(R.layout.fragment_home, container, false);
        page_text.setText(getArguments().getString("page_text"));
        return page_text;
    }
}
