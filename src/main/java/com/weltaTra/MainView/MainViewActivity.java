package com.weltaTra.MainView;

import androidx.fragment.app.Fragment;

/**
 * Held by Cache.mainViewActivity; no screen creates or shows it.
 */
public class MainViewActivity extends Fragment {
}
