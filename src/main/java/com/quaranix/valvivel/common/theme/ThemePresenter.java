/*
 * Adds no behaviour of its own to BasePresenter for the theme screen.
 */
package com.quaranix.valvivel.common.theme;

import com.quaranix.valvivel.contract.ThemeContract;
import com.quaranix.valvivel.base.BasePresenter;

public class ThemePresenter extends BasePresenter<ThemeContract.View> implements ThemeContract.Presenter {

}
