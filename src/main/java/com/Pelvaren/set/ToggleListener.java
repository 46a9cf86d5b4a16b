/*
 * Saves one on/off setting and slides a thumb image to match a ToggleButton. The settingName given
 * to the constructor picks the setting. onCheckedChanged writes the value through SettingUtils,
 * and for push it also starts or stops push work. It then re-anchors the thumb's RelativeLayout
 * rules, swaps its image, moves the toggle text to the other side and plays a 200 ms slide.
 */
package com.Pelvaren.set;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.PushUtils;
import com.ralratra.News.R;

public class ToggleListener  implements CompoundButton.OnCheckedChangeListener {
	private Context context;//上下文
	/**
	 * Compared with "setpush" and "setdown" to pick both the preference key and the toggle id the
	 * thumb aligns to; any other value writes nothing but still moves the thumb.
	 */
	private String settingName;//设置标记
	private ToggleButton toggle;//按钮
	private ImageButton toggle_Button;//开关
	public ToggleListener(Context context, String settingName, ToggleButton toggle, ImageButton toggle_Button) {
		this.context = context;
		this.settingName = settingName;
		this.toggle = toggle;
		this.toggle_Button = toggle_Button;
	}

	@Override//重写监听ToggleButton是否发生变化的方法
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if("setpush".equals(settingName)){//判断是那一个开关发生变化
			SettingUtils.set(context, "set_push", isChecked);//写入SharedPreferences
			// Turning on starts push work only when no binding exists yet, so toggling repeatedly
			// does not bind again; turning off stops it.
			if (isChecked && !PushUtils.hasBind(context)) {//判断是否有绑定百度APIkey
		        PushManager.startWork(context,
		                0,
		                PushUtils.getMetaValue(context, "api_key"));//重新绑定百度APIkey
		       } else if (!isChecked) {
		        PushManager.stopWork(context);//取消绑定百度APIkey
		       }	
		}else if("setdown".equals(settingName)){//同上
			SettingUtils.set_down(context, "Set_downimg", isChecked);
		}
	    // The cast needs the thumb's parent to be a RelativeLayout; the same params object is
	    // edited and set back, so rules not replaced here are kept.
	    RelativeLayout.LayoutParams params =(android.widget.RelativeLayout.LayoutParams) this.toggle_Button.getLayoutParams();//获得开关的布局参数
		if (isChecked) {//判断ToggleButton是否是开
			// On: the right-edge rule is overwritten with -1 and the left edge is tied to the
			// matching toggle, so the thumb sits left while the text moves right.
			params.addRule(RelativeLayout.ALIGN_RIGHT, -1);//设置右对齐规则
			if ("setpush".equals(settingName)) {
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_setpush);
			} else if ("setdown".equals(settingName)) {
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_setdownimg);
			}
			this.toggle_Button.setLayoutParams(params);
		    toggle_Button.setImageResource(R.drawable.progress_thumb_selector);//设置ToggleButton开关图片
		    this.toggle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);//设置文字对齐方式
		    // Runs from the dip2px offset for 40f to 0, so the thumb slides left into its new
		    // anchor; the off branch uses -40f for the mirror slide.
		    TranslateAnimation anim = new TranslateAnimation(DisplayUtils.dip2px(this.context, 40f),0, 0, 0);//设置开关动画
			anim.setDuration(200);
			toggle_Button.startAnimation(anim);//启动动画
		}else {
			if ("setpush".equals(settingName)) {
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_setpush);
			}
			if ("setdown".equals(settingName)) {
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_setdownimg);
			}
			params.addRule(RelativeLayout.ALIGN_LEFT, -1);
			this.toggle_Button.setLayoutParams(params);
		    toggle_Button.setImageResource(R.drawable.progress_thumb_off_selector);
		    this.toggle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		    TranslateAnimation anim = new TranslateAnimation(DisplayUtils.dip2px(this.context, -40f),0, 0, 0);
			anim.setDuration(200);
			toggle_Button.startAnimation(anim);
		}
	
	}



}
