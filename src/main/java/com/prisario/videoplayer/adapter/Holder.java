/*
 * Groups an icon and two text views for one list row.
 */
package com.prisario.videoplayer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
	ImageView icon;
	TextView name;
	TextView time;
}
