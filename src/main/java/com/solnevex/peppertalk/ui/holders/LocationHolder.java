package com.solnevex.peppertalk.ui.holders;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnevex.peppertalk.Participant;
import com.solnevex.peppertalk.R;
import com.solnevex.peppertalk.io.model.TalkMessage;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

/**
 * Shows the first location of a location message: a text label and a 200 by 200 map thumbnail
 * loaded with Picasso. Tapping anywhere on the message layout builds a geo: URI and opens it in
 * Google Maps, provided that app can handle it.
 */
public class LocationHolder extends MessageHolder {

    final TextView textLocation;
    final ImageView imageLocation;


    public LocationHolder(View itemView, String currentUserId) {
        super(itemView, currentUserId);
        imageLocation = (ImageView) itemView.findViewById(R.id.pt_imageView_location);
        textLocation = (TextView) itemView.findViewById(R.id.pt_textView_location);
    }

    @Override
    public void loadMessage(TalkMessage talkMessage, Participant participant) {
        super.loadMessage(talkMessage, participant);
        List<TalkMessage.Location> talkLocations = talkMessage.getLocations();

        // Only the first location is used; later ones are ignored.
        if (talkLocations.size() > 0) {
            TalkMessage.Location location = talkLocations.get(0);
            layoutMessage.setOnClickListener(new MessageViewClickListener(location));
            // Without a name, the label is the two doubles joined by a space, so a lat of 12.5 and
            // a lng of 3.25 gives "12.5 3.25".
            String locationText = location.getName() == null ?
                    location.getLat() + " " + location.getLng() : location.getName();

            textLocation.setText(locationText);
            Picasso.with(context).load(location.getMapThumbnail())
                    .resize(200, 200).into(imageLocation);
        }
    }


    private class MessageViewClickListener implements View.OnClickListener {
        /**
         * Each %f gives six decimals, so the same point becomes "geo:12.500000,3.250000".
         */
        public final String GEO = "geo:%f,%f";
        TalkMessage.Location location;

        MessageViewClickListener(TalkMessage.Location location) {
            this.location = location;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onClick(View v) {
            if (location != null) {
                double lat = location.getLat();
                double lng = location.getLng();
                String placeName = location.getName();
                // Locale.ENGLISH keeps the decimal separator a dot, which the geo: form needs,
                // whatever the device locale.
                Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, GEO, lat, lng));
                // A name is added as an encoded query, so "Main Square" appends "?q=Main%20Square"
                // and the map searches for that place near the point.
                gmmIntentUri = placeName != null ? Uri.parse(gmmIntentUri + "?q=" + Uri.encode(placeName)) : gmmIntentUri;
                // Create a Uri from an intent string. Use the result to create an Intent.
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(v.getContext().getPackageManager()) != null) {
                    // The activity is started only after resolveActivity finds a handler, because
                    // startActivity would throw ActivityNotFoundException if no maps app were
                    // installed.
                    v.getContext().startActivity(mapIntent);
                }
            }
        }

    }
}
