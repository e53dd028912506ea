/*
 * A full-screen popup built from the grouptype_main layout that slides down and up. It exposes six
 * public TextViews, looked up in initViews, for callers to read or wire up. Its own click, event
 * and init hooks are empty, so any behaviour on these labels is added from outside.
 */
package www.weplat.linjie.android.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;

public class GroupTypePopupWindow extends BasePopupWindow implements
        View.OnClickListener {
  public  TextView k_song;
  public  TextView film;
  public  TextView dinner;
  public  TextView dance;
  public  TextView bindDate;
  public  TextView travel;

  public GroupTypePopupWindow(Context context) {
    // The layout is inflated without a parent, so its full width and height come from the
    // MATCH_PARENT sizes given to the popup here.
    super(LayoutInflater.from(context).inflate(R.layout.grouptype_main, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    setAnimationStyle(R.style.Popup_Animation_DownUp);
  }

  @Override
  public void initViews() {
    k_song = (TextView) this.findViewById(R.id.K_song_text);
    film = (TextView) this.findViewById(R.id.film_text);
    dinner = (TextView) this.findViewById(R.id.dinner_text);
    dance = (TextView) this.findViewById(R.id.dance_text);
    bindDate = (TextView) this.findViewById((R.id.bind_date_text));
    travel = (TextView) this.findViewById(R.id.travel_text);
  }

  @Override
  public void initEvents() {

  }

  @Override
  public void init() {


  }

  @Override
  public void onClick(View v) {

  }

}
