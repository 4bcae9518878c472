/*
 * Shows a fixed message screen with two buttons. One restarts the home screen in a fresh task; the
 * other calls the subclass hook nearbyCampuses(). Subclasses supply only that hook, while
 * onCreateView inflates the layout and wires both listeners before returning the view.
 */
package com.galrabex.ui.OrphanDashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galrabex.R;
import com.galrabex.ui.home.HomeActivity;

public abstract class AbstractOrphanMessageFragment extends Fragment {

    private Button retry;

    private Button create_campus;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orphan_messages, container, false);
        retry = (Button) view.findViewById(R.id.retry);
        create_campus = (Button) view.findViewById(R.id.create_campus);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getActivity(), HomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the existing task before the home screen
                // starts, so back does not return to this screen.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                // Finishing the host as well ends it even when the intent's flags would not reach
                // it.
                getActivity().finish();
            }
        });
        create_campus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nearbyCampuses();
            }
        });

        return view;
    }

    /**
     * Package-private and abstract, so only subclasses in this package decide what the
     * create_campus button does.
     */
    abstract void nearbyCampuses();

}
