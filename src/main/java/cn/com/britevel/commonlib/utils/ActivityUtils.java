/*
 * Static helpers for starting activities by class or by package and class name, finding a
 * package's launcher activity, reaching or finishing the activities tracked by Utils, and setting
 * the title, status and navigation bars. Every startActivity overload delegates to the private
 * five-argument version, which builds an explicit intent. Overloads without an Activity start from
 * Utils.getApp(), and overloads taking animation resources call overridePendingTransition right
 * after starting. The bar helpers map mode strings to system UI flags and bar colors, and
 * activityStatusBarAutoInvisible reapplies the hidden mode each time the status bar reappears.
 */
package cn.com.britevel.commonlib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * <pre>
 *     desc   : 跟activity有关的工具类
 * </pre>
 */
public final class ActivityUtils {

    private ActivityUtils() {
        // Throwing here means even reflective construction yields no instance, so the class is
        // usable only through its static members.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断activity是否存在
     *
     * @param packageName 包名
     * @param className   全类名
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    public static boolean isActivityExists(final String packageName, final String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // Returns true only when all three package manager lookups resolve the explicit component.
        // A null result from either resolve call, or an empty query list, gives false.
        return !(Utils.getApp().getPackageManager().resolveActivity(intent, 0) == null ||
                intent.resolveActivity(Utils.getApp().getPackageManager()) == null ||
                Utils.getApp().getPackageManager().queryIntentActivities(intent, 0).size() == 0);
    }

    /**
     * 开启activity
     *
     * @param clz 目标activity的class对象
     */
    public static void startActivity(final Class<?> clz) {
        // Starts from the application context with the app's own package name, so the private
        // method adds FLAG_ACTIVITY_NEW_TASK.
        startActivity(Utils.getApp(), null, Utils.getApp().getPackageName(), clz.getName(), null);
    }

    /**
     * 开启activity
     *
     * @param clz    目标activity的class对象
     * @param bundle 传递给目标activity的数据
     */
    public static void startActivity(final Class<?> clz, final Bundle bundle) {
        startActivity(Utils.getApp(), bundle, Utils.getApp().getPackageName(), clz.getName(), null);
    }

    /**
     * 开启activity
     *
     * @param activity 当前的activity
     * @param clz      目标activity的class对象
     */
    public static void startActivity(final Activity activity, final Class<?> clz) {
        // Starting from the caller's activity adds no NEW_TASK flag, so the target opens in the
        // caller's task.
        startActivity(activity, null, activity.getPackageName(), clz.getName(), null);
    }

    /**
     * 开启activity
     *
     * @param activity 当前的activity
     * @param clz      目标activity的class对象
     * @param bundle   传递给目标activity的数据
     */
    public static void startActivity(final Activity activity, final Class<?> clz, final Bundle bundle) {
        startActivity(activity, bundle, activity.getPackageName(), clz.getName(), null);
    }

    /**
     * 开启activity
     *
     * @param activity 当前的activity
     * @param clz      目标activity的class对象
     * @param enterAnim 设置进入的动画效果
     * @param exitAnim  设置退出的动画效果
     */
    public static void startActivity(final Activity activity, final Class<?> clz , int enterAnim, int exitAnim) {
        startActivity(activity, null, activity.getPackageName(), clz.getName(), null);
        // The transition override must follow the start call to apply to it. A value of 0 for
        // either resource means no animation on that side.
        activity.overridePendingTransition(enterAnim,exitAnim);
    }



    /**
     * 开启activity
     *
     * @param bundle 传递给目标activity的数据
     * @param clz    目标activity的class对象
     */
    public static void startActivity(final Bundle bundle, final Class<?> clz) {
        // Same as startActivity(clz, bundle), with the parameters in the other order.
        startActivity(Utils.getApp(), bundle, Utils.getApp().getPackageName(), clz.getName(), null);
    }

    /**
     * 开启activity
     *
     * @param bundle      传递给目标activity的Bundle对象
     * @param clz         目标activity的class对象
     * @param optionsBundle 启动选项
     */
    public static void startActivity(final Bundle bundle, final Class<?> clz, final Bundle optionsBundle) {
        // optionsBundle takes effect only from API 16. On older versions the private method starts
        // without it.
        startActivity(Utils.getApp(), bundle, Utils.getApp().getPackageName(), clz.getName(), optionsBundle);
    }

    /**
     * 开启activity
     *
     * @param bundle   传递给目标activity的数据
     * @param activity 当前的activity
     * @param clz      目标activity的class对象
     */
    public static void startActivity(final Bundle bundle, final Activity activity, final Class<?> clz) {
        startActivity(activity, bundle, activity.getPackageName(), clz.getName(), null);
    }

    /**
     * 开启activity
     *
     * @param bundle        传递给目标activity的数据
     * @param activity      当前的activity
     * @param clz           目标activity的class对象
     * @param optionsBundle 启动选项
     */
    public static void startActivity(final Bundle bundle, final Activity activity, final Class<?> clz, final Bundle optionsBundle) {
        startActivity(activity, bundle, activity.getPackageName(), clz.getName(), optionsBundle);
    }

    /**
     * 开启activity
     *
     * @param bundle   传递给目标activity的数据
     * @param activity 当前的activity
     * @param clz      目标activity的class对象
     * @param enterAnim 设置进入的动画效果
     * @param exitAnim  设置退出的动画效果
     */
    public static void startActivity(final Bundle bundle, final Activity activity, final Class<?> clz, int enterAnim, int exitAnim) {
        startActivity(activity, bundle, activity.getPackageName(), clz.getName(), null);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 开启activity
     *
     * @param packageName 包名
     * @param className   全类名
     */
    public static void startActivity(final String packageName, final String className) {
        // The component is not checked beforehand, and a missing one makes the start throw
        // ActivityNotFoundException. isActivityExists can be used first to test it.
        startActivity(Utils.getApp(), null, packageName, className, null);
    }

    /**
     * 开启activity
     *
     * @param packageName 包名
     * @param className   全类名
     * @param optionsBundle 启动选项
     */
    public static void startActivity(final String packageName, final String className, final Bundle optionsBundle) {
        startActivity(Utils.getApp(), null, packageName, className, optionsBundle);
    }

    /**
     * 开启activity
     *
     * @param activity    当前的activity
     * @param packageName 包名
     * @param className   全类名
     */
    public static void startActivity(final Activity activity, final String packageName, final String className) {
        startActivity(activity, null, packageName, className, null);
    }

    /**
     * 开启activity
     *
     * @param activity      当前的activity
     * @param packageName   包名
     * @param className     全类名
     * @param optionsBundle 启动选项
     */
    public static void startActivity(final Activity activity, final String packageName, final String className, final Bundle optionsBundle) {
        startActivity(activity, null, packageName, className, optionsBundle);
    }

    /**
     * 开启activity
     *
     * @param activity    当前的activity
     * @param packageName 包名
     * @param className   全类名
     * @param enterAnim    设置进入的动画效果
     * @param exitAnim     设置退出的动画效果
     */
    public static void startActivity(final Activity activity,
                                     final String packageName, final String className, int enterAnim, int exitAnim) {
        startActivity(activity, null, packageName, className, null);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 开启activity
     *
     * @param bundle      传递给目标activity的数据
     * @param packageName 包名
     * @param className   全类名
     */
    public static void startActivity(final Bundle bundle, final String packageName, final String className) {
        startActivity(Utils.getApp(), bundle, packageName, className, null);
    }

    /**
     * 开启activity
     *
     * @param bundle        传递给目标activity的数据
     * @param packageName   包名
     * @param className     全类名
     * @param optionsBundle 启动选项
     */
    public static void startActivity(final Bundle bundle, final String packageName, final String className, final Bundle optionsBundle) {
        startActivity(Utils.getApp(), bundle, packageName, className, optionsBundle);
    }

    /**
     * 开启activity
     *
     * @param bundle      传递给目标activity的数据
     * @param activity    当前的activity
     * @param packageName 包名
     * @param className   全类名
     */
    public static void startActivity(final Bundle bundle, final Activity activity, final String packageName, final String className) {
        startActivity(activity, bundle, packageName, className, null);
    }

    /**
     * 开启activity
     *
     * @param bundle        传递给目标activity的数据
     * @param activity      当前的activity
     * @param packageName   包名
     * @param className     全类名
     * @param optionsBundle 启动选项
     */
    public static void startActivity(final Bundle bundle, final Activity activity,
                                     final String packageName, final String className, final Bundle optionsBundle) {
        // Only reorders the arguments into the private method's order.
        startActivity(activity, bundle, packageName, className, optionsBundle);
    }

    /**
     * 开启activity
     *
     * @param bundle      传递给目标activity的数据
     * @param activity    当前的activity
     * @param packageName 包名
     * @param className   全类名
     * @param enterAnim    设置进入的动画效果
     * @param exitAnim     设置退出的动画效果
     */
    public static void startActivity(final Bundle bundle, final Activity activity,
                                     final String packageName, final String className, int enterAnim, int exitAnim) {
        startActivity(activity, bundle, packageName, className, null);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * 开启activity
     *
     * @param context     上下文
     * @param bundle      传递给目标activity的数据
     * @param packageName 包名
     * @param className   全类名
     */
    private static void startActivity(final Context context, final Bundle bundle,
                                      final String packageName, final String className, final Bundle optionsBundle) {
        // The explicit component alone selects the target, and ACTION_VIEW is just carried along
        // as the action.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null bundle adds no extras.
        if (bundle != null) intent.putExtras(bundle);
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        // A non-Activity context such as the application has no task of its own, and starting an
        // activity from it requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Below API 16, startActivity has no options parameter, so the options are dropped there.
        if (optionsBundle != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            context.startActivity(intent, optionsBundle);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 获取Launcher activity
     *
     * @return Launcher activity
     */
    public static String getLauncherActivity(final String pkg) {
        // Queries the activities declaring MAIN and LAUNCHER across all installed packages, then
        // keeps the first one whose package equals pkg.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> info = Utils.getApp().getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo aInfo : info) {
            if (aInfo.activityInfo.packageName.equals(pkg)) {
                return aInfo.activityInfo.name;
            }
        }
        // When nothing matches, the result is "no " followed by pkg rather than null, so a miss
        // cannot be detected with a null check.
        return "no " + pkg;
    }

    /**
     * 返回栈顶的activity
     *
     * @return 栈顶的activity
     */
    public static Activity getTopActivity() {
        // Prefers the weakly held top activity from Utils. If that reference is unset or cleared,
        // it falls back to the last entry of Utils.sActivityList. With that list empty, get(-1)
        // throws IndexOutOfBoundsException.
        if (Utils.sTopActivityWeakRef != null) {
            Activity activity = Utils.sTopActivityWeakRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return Utils.sActivityList.get(Utils.sActivityList.size() - 1);
    }

    public static void finishAllActivities(){
        List<Activity> activities = Utils.sActivityList;
        // Walking from the end means remove(i) never shifts an element not yet visited. The list
        // is empty afterwards.
        for(int i=activities.size()-1;i>=0;i--) {
            activities.get(i).finish();
            activities.remove(i);
        }
    }

    /**
     * 没有title的activity参数设置
     * @param activity
     */
    public static void activityNoTitle(Activity activity) {
        // The window feature request must happen before the content view is set, so this belongs
        // early in onCreate.
        if (activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            //App标题栏的去掉
            appCompatActivity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            // A null action bar means the window has none, so there is nothing to hide.
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * activityStateBarMode handles the two NO_STATEBAR modes and activityStateBarModeWithColor
     * handles the two TRANSLUCENT ones. Any other value, including NORMAL, takes the default
     * branch.
     */
    public static final  String STATEBAR_MODE_NORMAL ="statebar_mode_normal";
    public static final  String STATEBAR_MODE_NO_STATEBAR_DEFAULT_NAVIGATION ="statebar_mode_no_statebar_default_navigation";
    public static final  String STATEBAR_MODE_NO_STATEBAR_NAVIGATION ="statebar_mode_no_statebar_navigation";
    public static final  String STATEBAR_MODE_TRANSLUCENT_STATEBAR_DEFAULT_NAVIGATION ="statebar_mode_translucent_statebar_default_navigation";
    public static final  String STATEBAR_MODE_TRANSLUCENT_STATEBAR_NAVIGATION ="statebar_mode_translucent_statebar_navigation";

    /**
     * 设置activity 状态栏模式
     */
    public static void activityStateBarMode(Activity activity,String mode) {
        if (activity == null) {
            return;
        }
        // Does nothing below API 21, where the bar color setters do not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flag = 0;
            int statusBarBgColor = Color.BLACK;
            int navigationBarBgColor = Color.BLACK;
            // A switch on a null String throws NullPointerException, so mode must not be null.
            switch (mode) {
                // With IMMERSIVE_STICKY, a swipe shows the status bar briefly before it hides
                // again. The layout flags let content draw behind both bars while the navigation
                // bar stays visible.
                case STATEBAR_MODE_NO_STATEBAR_DEFAULT_NAVIGATION:
                    //隐藏状态栏，布局延伸到状态栏和导航栏下方
                    flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            //全屏 隐藏状态栏
                            View.SYSTEM_UI_FLAG_FULLSCREEN;
                    statusBarBgColor = Color.BLACK;
                    navigationBarBgColor = Color.BLACK;
                    break;
                case STATEBAR_MODE_NO_STATEBAR_NAVIGATION:
                    //隐藏状态栏 并隐藏系统底部栏
                    flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            //隐藏状态栏
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                    //隐藏导航栏
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    // Both bars are hidden and transparent, so content shows through when a swipe
                    // reveals them.
                    statusBarBgColor = Color.TRANSPARENT;
                    navigationBarBgColor = Color.TRANSPARENT;
                    break;
                default:
                    // Flag 0 clears earlier hide and layout flags, and both bars get the black set
                    // above.
                    flag = 0 ;
                    break;
            }
            // setSystemUiVisibility replaces the whole flag set, so flags from an earlier call do
            // not carry over.
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
            //设置系统底部栏背景
            activity.getWindow().setNavigationBarColor(navigationBarBgColor);
            //设置系统顶部栏背景
            activity.getWindow().setStatusBarColor(statusBarBgColor);
        }
    }

    /**
     * @param activity
     * @param mode
     * @param statusBarBgColor 自定义状态栏背景颜色
     * @param navigationBarBgColor 自定义系统底部栏背景颜色
     */
    public static void activityStateBarModeWithColor(Activity activity,String mode,int statusBarBgColor,int navigationBarBgColor) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int flag = 0;
            switch (mode) {
                // Only the layout flag is set, so the status bar stays visible while content draws
                // under it in statusBarBgColor. A transparent color lets the content show through.
                case STATEBAR_MODE_TRANSLUCENT_STATEBAR_DEFAULT_NAVIGATION:
                    //使状态栏透明，顶部可以进入显示部分背景
                    flag =
                            //布局位于状态栏下方
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    break;
                // Content draws behind both bars, which stay visible and take the given colors.
                case STATEBAR_MODE_TRANSLUCENT_STATEBAR_NAVIGATION:
                    //布局延伸到状态栏和系统底部栏下方
                    flag =
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                    break;
                default:
                    // Flag 0 restores the normal layout, but the given colors are still applied.
                    flag = 0 ;
                    break;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(flag);
            //设置系统底部栏背景
            activity.getWindow().setNavigationBarColor(navigationBarBgColor);
            //设置系统顶部栏背景
            activity.getWindow().setStatusBarColor(statusBarBgColor);
        }
    }

    /**
     * 设置状态栏自动隐藏
     * @param activity
     */
    public static void activityStatusBarAutoInvisible(Activity activity,long showTime) {
        if (activity == null) {
            return;
        }
        // The decor view holds only one visibility listener, so this replaces any listener set
        // earlier.
        activityStatusBarVisibleListener(activity, new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                //状态栏重新显示后，延迟 showTime 再次隐藏
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // The FULLSCREEN bit is clear while the status bar shows. Each reappearance
                    // posts a new delayed call on the main thread that reapplies
                    // STATEBAR_MODE_NO_STATEBAR_DEFAULT_NAVIGATION. Example: showTime 3000 hides
                    // the bar again 3 s after a swipe reveals it. The hide itself raises a change
                    // with the bit set, and that change posts nothing.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activityStateBarMode(activity, STATEBAR_MODE_NO_STATEBAR_DEFAULT_NAVIGATION);
                        }
                    }, showTime);
                }
            }
        });
    }

    public static void activityStatusBarVisibleListener(Activity activity,View.OnSystemUiVisibilityChangeListener visibilityChangeListener) {
        if (null == activity || visibilityChangeListener == null) {
            return;
        }
        // Also replaces a listener installed by activityStatusBarAutoInvisible, which ends its
        // automatic re-hiding.
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibilityChangeListener);
    }
}
