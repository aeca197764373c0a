package com.raldato.plan;

import androidx.databinding.BindingBuildInfo;

/**
 * Class that is used by data binding as a way to trigger compilation.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
