/*
 * Shows a panel of nine image buttons, three preview ratios and six collage grids, and passes each
 * tap on to the hosting CameraPreviewActivity. onCreateView inflates the layout, stores the host
 * activity and attaches one shared listener to every button, so the activity reference and the
 * button fields are set before any tap can arrive. The listener picks the action by view id and
 * logs an analytics event for most choices. It then redraws all nine buttons so only the tapped
 * one shows its selected drawable, and hides the host's collage background view. Collage choices
 * show the host's auto-collage button, while ratio choices hide it.
 */
package com.camera.function.main.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.camera.function.main.util.FirebaseAnalytic;
import com.galaxys.camera4k.R;

/**
 * Keeps no mode of its own: each choice goes to the host activity, and the fragment shows it only
 * through which button has its selected drawable.
 */
public class CollageFragment extends Fragment {
    private View rootView;
    /**
     * Set by casting getActivity in onCreateView, so this fragment works only inside
     * CameraPreviewActivity; any other host makes the cast throw ClassCastException.
     */
    private CameraPreviewActivity activity;

    /**
     * Filled by initViews. The click listener sets the image of all nine buttons on every tap, and
     * that is how the single highlighted choice is kept.
     */
    private ImageButton ratio16x9Button, ratio1x1Button, ratio4x3Button, collage1x2Button, collage2x1Button, collage2x2Button, collage1x3Button, collage3x1Button, collage3x3Button;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_collage, container, false);
        // The host is attached by the time onCreateView runs, so the cast succeeds here, and the
        // listener later uses this reference for host-level lookups.
        activity = (CameraPreviewActivity) getActivity();
        // Must run after rootView is inflated, because every button lookup goes through it.
        initViews();
        return rootView;
    }

    /**
     * Looks up the nine buttons in the inflated layout and gives each the same listener; an id
     * missing from fragment_collage would return null and throw on setOnClickListener.
     */
    private void initViews() {
        ratio16x9Button = (ImageButton) rootView.findViewById(R.id.ib_ratio_16x9);
        ratio1x1Button = (ImageButton) rootView.findViewById(R.id.ib_ratio_1x1);
        ratio4x3Button = (ImageButton) rootView.findViewById(R.id.ib_ratio_4x3);
        collage1x2Button = (ImageButton) rootView.findViewById(R.id.ib_collage_1x2);
        collage2x1Button = (ImageButton) rootView.findViewById(R.id.ib_collage_2x1);
        collage2x2Button = (ImageButton) rootView.findViewById(R.id.ib_collage_2x2);
        collage1x3Button = (ImageButton) rootView.findViewById(R.id.ib_collage_1x3);
        collage3x1Button = (ImageButton) rootView.findViewById(R.id.ib_collage_3x1);
        collage3x3Button = (ImageButton) rootView.findViewById(R.id.ib_collage_3x3);

        // One listener serves all buttons, and onClick tells them apart by getId.
        ratio16x9Button.setOnClickListener(clickListener);
        ratio1x1Button.setOnClickListener(clickListener);
        ratio4x3Button.setOnClickListener(clickListener);
        collage1x2Button.setOnClickListener(clickListener);
        collage2x1Button.setOnClickListener(clickListener);
        collage2x2Button.setOnClickListener(clickListener);
        collage1x3Button.setOnClickListener(clickListener);
        collage3x1Button.setOnClickListener(clickListener);
        collage3x3Button.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run when the fragment is constructed, before onCreateView, so this
     * listener already exists when initViews attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The auto-collage button belongs to the host layout, not to this fragment, so it is
            // looked up on the activity on each click.
            ImageButton autoCollageModeButton = (ImageButton) activity.findViewById(R.id.ib_auto_collage);
            switch (v.getId()) {
                // Every collage case follows the same steps: log an event, pass the grid string
                // (here "3x1") to setCollageMode, show the auto-collage button, then give the
                // tapped button its _slt drawable and the other eight their plain ones.
                case R.id.ib_collage_3x1:
                    FirebaseAnalytic.onEvent(activity, "collage_click_31");//拼接模式31
                    activity.setCollageMode("3x1");
                    autoCollageModeButton.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    // In collage modes the 1x1 ratio button uses its collage drawable, not the
                    // plain ratio_1x1 used after a 16x9 or 4x3 tap.
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1_slt);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    // Every branch, the default included, ends by making the host's collage
                    // background view invisible, so it is hidden after any tap.
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_collage_1x2:
                    FirebaseAnalytic.onEvent(activity, "collage_click_12");//拼接模式12
                    // Grid strings are passed to setCollageMode as rows-by-columns text exactly as
                    // the button id names them, e.g. "1x2" for the 1x2 button.
                    activity.setCollageMode("1x2");
                    autoCollageModeButton.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2_slt);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_collage_1x3:
                    FirebaseAnalytic.onEvent(activity, "collage_click_13");//拼接模式13
                    activity.setCollageMode("1x3");
                    autoCollageModeButton.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3_slt);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_collage_2x1:
                    FirebaseAnalytic.onEvent(activity, "collage_click_21");//拼接模式21
                    activity.setCollageMode("2x1");
                    autoCollageModeButton.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1_slt);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_collage_2x2:
                    FirebaseAnalytic.onEvent(activity, "collage_click_22");//拼接模式22
                    // The 2x2 case differs from the other collage cases only in its event name,
                    // its mode string and which button gets the _slt drawable.
                    activity.setCollageMode("2x2");
                    autoCollageModeButton.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2_slt);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_collage_3x3:
                    FirebaseAnalytic.onEvent(activity, "collage_click_33");//拼接模式33
                    activity.setCollageMode("3x3");
                    autoCollageModeButton.setVisibility(View.VISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3_slt);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                // Ratio cases hide the auto-collage button. The 16x9 button passes the key "fs"
                // with a second argument of 0 to setPreviewRatio, and the 1x1 button goes back to
                // its plain drawable.
                case R.id.ib_ratio_16x9:
                    FirebaseAnalytic.onEvent(activity, "main_click_fullscreen");//全屏
                    activity.setPreviewRatio("fs", 0);
                    autoCollageModeButton.setVisibility(View.INVISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_ratio_1x1:
                    // Unlike the other ratios, 1x1 does not call the activity. It posts a local
                    // "cancel_collage_mode" broadcast, which has an effect only if a receiver for
                    // that action is registered with LocalBroadcastManager, and no analytics event
                    // is logged.
                    android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("cancel_collage_mode"));    //取消拼接模式
                    autoCollageModeButton.setVisibility(View.INVISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    // Only the 1x1 button is highlighted here, and every collage button returns to
                    // its plain drawable, which shows that collage mode is no longer selected.
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_slt);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                case R.id.ib_ratio_4x3:
                    FirebaseAnalytic.onEvent(activity, "main_click_43");//4：3
                    // Same call as the 16x9 case, with "4x3" as the ratio key.
                    activity.setPreviewRatio("4x3", 0);
                    autoCollageModeButton.setVisibility(View.INVISIBLE);
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3_slt);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
                // All nine buttons have their own cases, so this runs only if the listener is
                // attached to some other view. It highlights 16x9 but calls nothing on the
                // activity and logs nothing, so only the button images change.
                default:
                    ratio16x9Button.setImageResource(R.drawable.ratio_16x9_slt);
                    ratio1x1Button.setImageResource(R.drawable.ratio_1x1_collage);
                    ratio4x3Button.setImageResource(R.drawable.ratio_4x3);
                    collage1x2Button.setImageResource(R.drawable.collage_1x2);
                    collage2x1Button.setImageResource(R.drawable.collage_2x1);
                    collage2x2Button.setImageResource(R.drawable.collage_2x2);
                    collage1x3Button.setImageResource(R.drawable.collage_1x3);
                    collage3x1Button.setImageResource(R.drawable.collage_3x1);
                    collage3x3Button.setImageResource(R.drawable.collage_3x3);
                    activity.findViewById(R.id.rl_collage_bg).setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
