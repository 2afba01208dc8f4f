/*
 * Custom FrameLayout that inflates view_p_four into itself and makes both the fl_con container and
 * the img_start image open MainAc when tapped, then finish the activity held in GuideAc.intance.
 * Both constructors store the context before calling init, because the click handlers start the
 * activity from it. GuideAc.intance must be non-null at the moment of a tap.
 */
package com.bm.gulubala;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GuideFourAc extends FrameLayout {
    FrameLayout fl_con;
    private Context context;
    private ImageView img_start;

    public GuideFourAc(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GuideFourAc(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public void init()
    {
        LayoutInflater.from(context).inflate(R.layout.view_p_four, this);
        fl_con = (FrameLayout) this.findViewById(R.id.fl_con);
       img_start=(ImageView) this.findViewById(R.id.img_start);

        img_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainAc.class);
                context.startActivity(intent);
                GuideAc.intance.finish();

            }
        });
        fl_con.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainAc.class);
                context.startActivity(intent);
                GuideAc.intance.finish();

            }
        });
    }

}
