/*
 * Builds list rows from a layout resource, each showing a MenuItem's icon and label. A recycled
 * row is reused when one is given. The label gets its text size from a dimension resource, and
 * each row's height is worked out from the parent's current height and the number of items.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.dalratix.emi.dtx402touch.R;

/**
 * IconTextAdapter
 */
public class IconTextAdapter extends ArrayAdapter<MenuItem> {

    private LayoutInflater inflater;
    private int layoutResource;        // view xml
    private List<MenuItem> items;        // data

    public IconTextAdapter(Context context, int resource, List<MenuItem> objects) {
        super(context, resource, objects);
        layoutResource = resource;
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Inflating with a null root ignores the XML root's layout params; params are set
            // explicitly below.
            view = inflater.inflate(layoutResource, null);
        }

        MenuItem item = items.get(position);
        // Set icon
        ImageView iconImage = (ImageView) view.findViewById(R.id.thumbnail);
        // The row layout must contain an ImageView with id thumbnail and a TextView with id
        // android.R.id.text1.
        iconImage.setImageResource(item.getIconRes());

        // Set label
        TextView labelText = (TextView) view.findViewById(android.R.id.text1);
        labelText.setText(item.getLabel());
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelText.getResources().getDimension(R.dimen.dtx_large_M_text_size));

        // 親の高さから各行の高さを決める
        int ph = parent.getHeight();
        // Example: a parent 400 px tall with 4 items gives (int)(400 × 1.45) = 580, then 580 / 4 =
        // 145, minus 4 gives 141 px per row.
        double height = 1.45;
        int size = items.size();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (ph * height) / size - 4);
        view.setLayoutParams(params);

        return view;
    }
}
