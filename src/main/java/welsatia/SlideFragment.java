/*
 * Shows one slide, filling its title, description, front image and two background layers from a
 * Slide passed through the fragment arguments. getNewInstance packs the slide and its position
 * into a Bundle. onCreate unpacks them, onAttach keeps the Context, and onCreateView inflates the
 * layout and fills it, relying on the lifecycle to run onAttach and onCreate first.
 */
package welsatia;

import activities.AppController;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import model.Slide;

public class SlideFragment extends Fragment {

    private static final String ARG_SLIDE = "ARG_SLIDE";
    private static final String ARG_POSITION = "ARG_POSITION";

    Slide slide;
    Context context;
    int position;

    /**
     * Fragments must be made here, since onCreate reads both values from the arguments Bundle and
     * a fragment without them has no Bundle to read.
     */
    public static SlideFragment getNewInstance(int position, Slide slide) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_SLIDE, slide);
        args.putInt(ARG_POSITION, position);
        SlideFragment fragment = new SlideFragment();
        fragment.setArguments(args);
        return fragment;

    }

    private void initializeContent(View view) {

        // When the hosting activity counts as destroyed, the inflated view is returned unfilled
        // and no Glide load is started.
        if (!AppController.checkIfActivityIsDestroyed(getActivity())) {

            TextView title = (TextView) view.findViewById(R.id.slide_title);
            title.setText(slide.getTitle());

            TextView desc = (TextView) view.findViewById(R.id.slide_desc);
            desc.setText(slide.getDescription());

            ImageView image = (ImageView) view.findViewById(R.id.slide_image);
            Glide.with(context).load(slide.getImageResource()).into(image);

            ImageView bck = (ImageView) view.findViewById(R.id.slide_bcg);
            // The slide at position 2 gets a drawable image as its background; with the 0-based
            // positions the adapter passes, that is the third page. Every other slide gets a flat
            // color from its Slide resource id.
            if (position == 2) {
                Glide.with(context).load(R.drawable.slide_3_bcg).into(bck);
            } else {
                bck.setBackgroundColor(context.getResources().getColor(slide.getColorBack()));
            }

            LinearLayout frontLayout = (LinearLayout) view.findViewById(R.id.asd);
            frontLayout.setBackgroundColor(context.getResources().getColor(slide.getColorFront()));

        }

    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        slide = (Slide) getArguments().getSerializable(ARG_SLIDE);
        position = (int) getArguments().getSerializable(ARG_POSITION);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.slide_fragment, container, false);
        initializeContent(view);

        return view;

    }

    @Override
    public void onDetach() {

        super.onDetach();

    }

}
