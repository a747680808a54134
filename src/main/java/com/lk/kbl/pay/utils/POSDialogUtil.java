/*
 * Shows two kinds of device-selection UI. The first is an AlertDialog list built from parallel
 * arrays of image ids and labels. The second is a centered PopupWindow of square icons whose
 * clicks go to a PosDialogInterface. The popup, its inflated view and the icon views live in
 * static fields. They are built on the first call and reused until a back press or a touch on the
 * content view dismisses the popup and sets popupWindow to null, which forces a fresh build on the
 * next call. dismissDialog hides the popup but keeps it cached.
 */
package com.lk.kbl.pay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.PaintDrawable;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.interfac.PosDialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class POSDialogUtil {

    /**
     * Side length in pixels of each square icon, computed once per popup build.
     */
    private static int widths;
    private static ImageView pos1, pos2, pos3, pos4, pos5, add;
    private static View view;
    private static MyAdapter adapter;
    /**
     * Null means no cached popup; the back-key and touch handlers reset it to null.
     */
    private static PopupWindow popupWindow;

    /**
     * pics and texts are paired by index, so texts must be at least as long as pics or the loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void showDialog(Context context, int[] pics, String[] texts, List<Map<String, Object>> list, DialogInterface.OnClickListener listener) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            Map<String, Object> map = new ArrayMap<>();
            map.put("image", pics[i]);
            map.put("text", texts[i]);
            items.add(map);

        }
        adapter = new MyAdapter(context, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择刷卡器的类型");
        // The listener receives the clicked row's index, which matches the index in pics and
        // texts.
        builder.setAdapter(adapter, listener);
        builder.create();
        builder.show();
    }

    public static void showDialog(Context context, final PosDialogInterface listener) {
        if (popupWindow == null) {
            view = LayoutInflater.from(context).inflate(R.layout.pos_dialog_item, null);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            //获取屏幕的宽度
            int width = wm.getDefaultDisplay().getWidth();
            // Two icons fit per row after reserving 180 pixels. For example, on a 1080-pixel-wide
            // screen (1080 - 180) / 2 = 450, so each icon is 450x450 and the popup is 900x900.
            widths = (width - 180) / 2;
            pos1 = (ImageView) view.findViewById(R.id.pos1);
            pos2 = (ImageView) view.findViewById(R.id.pos2);
            pos3 = (ImageView) view.findViewById(R.id.pos3);
            pos4 = (ImageView) view.findViewById(R.id.pos4);
            pos5 = (ImageView) view.findViewById(R.id.pos5);
            add = (ImageView) view.findViewById(R.id.add);
            // One params object is shared by all six icons, giving them the same size.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = widths;
            params.height = widths;
            pos1.setLayoutParams(params);
            pos2.setLayoutParams(params);
            pos3.setLayoutParams(params);
            pos4.setLayoutParams(params);
            pos5.setLayoutParams(params);
            add.setLayoutParams(params);
            view.setFocusable(true);  //这个很重要
            view.setFocusableInTouchMode(true);
            // The last argument makes the popup focusable, which lets key events such as back
            // reach the content view's key listener.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        popupWindow.setWidth(widths * 2);
        popupWindow.setHeight(widths * 2);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        // Listeners are reattached on every call, including when the popup is reused, so the
        // latest caller's listener receives clicks.
        pos1.setOnClickListener(listener);
        pos2.setOnClickListener(listener);
        pos3.setOnClickListener(listener);
        pos4.setOnClickListener(listener);
        pos5.setOnClickListener(listener);
        popupWindow.showAsDropDown(view);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Clearing the static reference forces the next showDialog to inflate and size a
                // new view. Returning true consumes the back press.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    return true;
                }
                return false;
            }
        });
        //添加pop窗口关闭事件
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checking for null avoids a second dismiss after the reference has been cleared.
                // Returning false leaves the touch unconsumed.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Requires showDialog to have created the popup first. popupWindow is not reset here, so the
     * next showDialog reuses the same popup and views.
     */
    public static void dismissDialog() {
        popupWindow.dismiss();
    }

    /**
     * Adapts maps whose "image" value is a drawable resource id (Integer) and whose "text" value
     * is a CharSequence.
     */
    static class MyAdapter extends BaseAdapter {
        private Context context;
        private List<Map<String, Object>> list;

        public MyAdapter(Context context, List<Map<String, Object>> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no recycled view. The holder is stored as the
            // view's tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.pos_dialog, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The cast fails if an "image" value is not an Integer.
            viewHolder.imageView.setImageResource((Integer) list.get(position).get("image"));


            viewHolder.text.setText((CharSequence) list.get(position).get("text"));
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView text;
        }
    }
}
