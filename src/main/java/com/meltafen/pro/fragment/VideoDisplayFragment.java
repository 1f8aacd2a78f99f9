/*
 * Declares a support-library Fragment with no members of its own.
 */
package com.meltafen.pro.fragment;

import android.support.v4.app.Fragment;

public class VideoDisplayFragment extends Fragment{

}
