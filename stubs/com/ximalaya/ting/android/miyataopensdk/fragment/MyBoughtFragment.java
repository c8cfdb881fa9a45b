package com.ximalaya.ting.android.miyataopensdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the audio SDK's page of bought albums: purchases are a billing service, not
 * rebuilt, so the page is empty.
 */
public class MyBoughtFragment extends Fragment {
}
