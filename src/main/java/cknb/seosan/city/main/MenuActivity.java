/*
 * Builds a menu drawer panel with two items, each of which closes the drawer and then starts its
 * own screen. setup must run before openDrawer or closeDrawer, because it stores the DrawerLayout
 * and the panel view those calls act on. isDrawerOpen alone tolerates an unset layout and then
 * answers false. Opening and closing of the drawer are passed on to the hosting activity through
 * the two listener interfaces.
 */
package cknb.seosan.city.main;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import cknb.seosan.city.R;
import cknb.seosan.city.main.menu.InformationActivity;
import cknb.seosan.city.main.menu.TransitRecordActivity;

/**
 * 메인 화면의 메뉴 drawer. The hosting activity implements OnStartListener and OnStopListener and
 * hears them when the drawer opens and closes.
 */
public class MenuActivity extends Fragment {

    public interface OnStartListener {
        void onStartListener();
    }

    public interface OnStopListener {
        void onStopListener();
    }

    private DrawerLayout drawerLayout;
    private View containerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment system adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        view.findViewById(R.id.menu_information).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_transit_record).setOnClickListener(clickListener);
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            // Ids other than the two menu items return early, so an unexpected view neither closes
            // the drawer nor starts anything.
            switch (v.getId()) {
                case R.id.menu_information:
                    intent = new Intent(getActivity(), InformationActivity.class);
                    break;
                case R.id.menu_transit_record:
                    intent = new Intent(getActivity(), TransitRecordActivity.class);
                    break;
                default:
                    return;
            }
            // The drawer is closed before the next screen starts, so it is already shut when the
            // user comes back.
            closeDrawer();
            startActivity(intent);
        }
    };

    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the host activity's layout, not in this fragment's view: fragmentId names
        // the panel that holds the fragment, which is what the drawer opens and closes.
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        // The host activity must implement both OnStartListener and OnStopListener; otherwise the
        // casts below throw ClassCastException the first time the drawer opens or closes.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                ((OnStartListener) getActivity()).onStartListener();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                ((OnStopListener) getActivity()).onStopListener();
            }
        });
    }

    public void openDrawer() {
        drawerLayout.openDrawer(containerView);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(containerView);
    }
}
