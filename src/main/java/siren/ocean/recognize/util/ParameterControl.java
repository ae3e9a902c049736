/*
 * Wires two spinners in the activity's layout to a shared CameraParameter: one picks the camera,
 * the other the preview rotation. Each selection is written straight into that parameter object.
 * It is reported through the Callback only when it changes a value. The spinners are built inside
 * setCallback, so nothing is wired until that method is called.
 */
package siren.ocean.recognize.util;

import android.app.Activity;

import java.util.Arrays;

import siren.ocean.R;
import siren.ocean.recognize.entity.CameraParameter;

/**
 * 底部菜单中的相机参数：摄像头（前/后）与预览旋转角度
 */
public class ParameterControl {
    private final Activity activity;
    private final CameraParameter parameter;
    private Callback callback;

    public ParameterControl(Activity activity, CameraParameter parameter) {
        this.activity = activity;
        this.parameter = parameter;
    }

    public ParameterControl setCallback(Callback callback) {
        this.callback = callback;
        // List position doubles as the facing value, 0 for back and 1 for front, which is why
        // getFacing can serve as the selection index.
        new SpinnerCreator<String>(activity, R.id.sp_facing)
                .setData(Arrays.asList("后置摄像头", "前置摄像头"))
                .setSelection(parameter.getFacing())
                .setCallback(new SpinnerCreator.Callback<String>() {
                    @Override
                    public void onItemSelected(String selected) {
                        int facing = "前置摄像头".equals(selected) ? 1 : 0;
                        if (facing != parameter.getFacing()) {
                            parameter.setFacing(facing);
                            // Front means mirrored and back means not, so here the two settings
                            // always change together.
                            parameter.setMirror(facing == 1);
                            notifyChanged();
                        }
                    }
                });
        new SpinnerCreator<Integer>(activity, R.id.sp_orientation)
                .setData(Arrays.asList(0, 90, 180, 270))
                .setSelection(parameter.getOrientation() / 90)
                .setCallback(new SpinnerCreator.Callback<Integer>() {
                    @Override
                    public void onItemSelected(Integer selected) {
                        // The Integer is unboxed against the int, so values, not references, are
                        // compared. An unchanged value sends no callback.
                        if (selected != parameter.getOrientation()) {
                            parameter.setOrientation(selected);
                            notifyChanged();
                        }
                    }
                });
        return this;
    }

    private void notifyChanged() {
        // setCallback may be given null; changes are then stored in the parameter but not
        // reported.
        if (callback != null) {
            callback.onChanged(parameter);
        }
    }

    public interface Callback {
        void onChanged(CameraParameter parameter);
    }
}
