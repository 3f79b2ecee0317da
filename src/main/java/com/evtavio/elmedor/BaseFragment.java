package com.evtavio.elmedor;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments (ElmeDorSettingsFragment and its lobby and settings screens), which
 * activities find through getSupportFragmentManager().
 */
public class BaseFragment extends Fragment {
}
