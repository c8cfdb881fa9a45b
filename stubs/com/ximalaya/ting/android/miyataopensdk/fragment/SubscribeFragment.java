package com.ximalaya.ting.android.miyataopensdk.fragment;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the audio SDK's page of collected albums: the collection lives on the audio
 * service's server, not rebuilt, so the page is empty.
 */
public class SubscribeFragment extends Fragment {
}
