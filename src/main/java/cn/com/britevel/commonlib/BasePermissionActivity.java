package cn.com.britevel.commonlib;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 基础 Activity（BaseActivity 的父类）
 */
public class BasePermissionActivity extends AppCompatActivity {
}
