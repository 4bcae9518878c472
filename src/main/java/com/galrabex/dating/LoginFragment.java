/*
 * Lets the user pick a gender before the Facebook step. Two checkboxes act as a pair where at most
 * one stays checked, because each click listener clears the other box. Next refuses to continue
 * while neither is checked; otherwise it starts LoginDetailsActivity with a "gender" extra of
 * "male" or "female" and finishes the host activity.
 */
package com.galrabex.dating;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.galrabex.R;
import com.galrabex.utils.ViewUtils;

public class LoginFragment extends Fragment {
    private CheckBox icon_boy, icon_girl;
    private Button next;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dating_login, container, false);
        icon_boy = (CheckBox)view.findViewById(R.id.icon_boy);
        icon_girl = (CheckBox)view.findViewById(R.id.icon_girl);
        next = (Button)view.findViewById(R.id.next_button);
        // Tapping a box that is already checked unchecks it and leaves neither selected, a state
        // the Next handler rejects with a toast.
        icon_boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 if(icon_girl.isChecked()){
                    icon_girl.setChecked(false);
                }
            }
        });
        icon_girl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(icon_boy.isChecked()){
                    icon_boy.setChecked(false);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!icon_boy.isChecked() && !icon_girl.isChecked()){
                    ViewUtils.showErrorInToast("Please Select your Gender", getActivity());
                }
                else{
                    String gender = getGender();
                    Intent i = new Intent(getActivity(), LoginDetailsActivity.class);
                    i.putExtra("gender",gender);
                    startActivity(i);
                    // Finishing the host activity drops the gender step from the back stack, so
                    // Back from the details screen does not return here.
                    getActivity().finish();
                }
            }
        });

        return view;
    }
    /**
     * This is only reached once at least one box is checked, so the else branch means the girl box
     * is the checked one.
     */
    private String getGender(){
        String gender;
        if(icon_boy.isChecked()){
            gender = "male";
        }
        else{ gender = "female";}

        return gender;
    }
}
