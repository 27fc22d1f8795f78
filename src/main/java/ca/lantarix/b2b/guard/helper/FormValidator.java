/*
 * Gives empty text fields in an activity's form an error background and checks required fields on
 * demand. setupValidation walks the activity's layout, stores every EditText in the static
 * textFields array and attaches listeners to those not skipped. validateRequired later reads that
 * same array, so setup must run first for the current screen, and a later setup replaces an
 * earlier one's fields. Empty fields get errorStyleRes when they lose focus, when their text
 * becomes empty and during validation, which also shakes them and focuses the first. The original
 * background returns when a field gains focus or receives text.
 */
package ca.lantarix.b2b.guard.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import ca.lantarix.b2b.guard.DrawableIds;

import java.util.ArrayList;

public class FormValidator {

    /**
     * Fields found by the last setupValidation call that found any. It stays null until then, and
     * validateRequired returns false while it is null.
     */
    private static EditText[] textFields = null;

    /**
     * Drawable resource applied to empty required fields.
     */
    private static int errorStyleRes = DrawableIds.error_style;

    /**
     * Collect all TextField including TextInputLayout.
     * Assume validated fields are EditText.
     */
    private static ArrayList<EditText> collectEditTexts(ViewGroup viewGroup) {
        // Walks depth-first in child order, so fields come back in layout order, and
        // validateRequired's "first empty field" is the earliest in that order.
        ArrayList<EditText> allTextFields = new ArrayList<>();
        for(int index = 0; index < viewGroup.getChildCount(); ++index) {
            View nextChild = viewGroup.getChildAt(index);
            if (nextChild instanceof EditText) {
                EditText editText = (EditText) nextChild;
                allTextFields.add(editText);
            }else if(nextChild instanceof ViewGroup){
                allTextFields.addAll(collectEditTexts((ViewGroup)nextChild));
            }
        }
        return allTextFields;
    }

    /**
     * Wraps the caller's optional watcher and focus listener so they still run first, then adds
     * the error styling. setOnFocusChangeListener replaces any focus listener already set on the
     * field.
     */
    private static void attachValidationListeners(final TextWatcher textWatcher, final View.OnFocusChangeListener listener, final EditText editText)
    {
        // The original background is captured once, before any error style is applied, so it can
        // be restored later. A field with no background is reset to none with resource 0.
        final Drawable background = editText.getBackground();
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }

                if (TextUtils.isEmpty(s.toString())) {
                    // When the text becomes empty, for example after the last character is
                    // deleted, the field switches to the error style at once.
                    editText.setBackgroundResource(errorStyleRes);
                } else {

                    if (background != null) {
                        // setBackground exists from API 16 (Jelly Bean); older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            editText.setBackground(background);
                        } else {
                            editText.setBackgroundDrawable(background);
                        }

                    } else {
                        editText.setBackgroundResource(0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count,
                            after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (listener != null) {
                    listener.onFocusChange(v, hasFocus);
                }

                // Leaving an empty field flags it. Entering any field restores its normal look,
                // even if it is still empty.
                if (!hasFocus) {

                    String inputValue = editText.getText().toString();
                    if (TextUtils.isEmpty(inputValue)) {
                        editText.setBackgroundResource(errorStyleRes);
                    }
                } else {

                    if (background != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            editText.setBackground(background);
                        } else {
                            editText.setBackgroundDrawable(background);
                        }

                    } else {

                        editText.setBackgroundResource(0);
                    }
                }
            }
        });
    }


    /**
     * Setup error styling for empty fields
     */
    public static void setupValidation(final Activity activity, final TextWatcher textWatcher, final View.OnFocusChangeListener listener, EditText... fieldsToSkipValidation){

        // A null activity sets up nothing and leaves earlier fields in place.
        if(activity == null){
            return;
        }

        // The first child of android.R.id.content is the root of the activity's own layout, so
        // only fields in that layout are collected.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        ArrayList<EditText> items = collectEditTexts(root);

        // When no fields are found, textFields keeps whatever an earlier setup stored.
        if(items.size() == 0){
            return;
        }

        //initialize array size with collected items
        textFields = new EditText[items.size()];

        for(int index=0; index<items.size(); index++){
            EditText et = items.get(index);

            textFields[index] = et;
        }

        for(int index=0; index<textFields.length; index++){

            EditText editText = textFields[index];
            int editTextId = editText.getId();
            boolean skipValidation = false;

            // Matching is by view id, not by instance. If a skip field has no id, every field
            // without an id shares View.NO_ID and is skipped too.
            for(int j=0; j<fieldsToSkipValidation.length; j++){
                int id = fieldsToSkipValidation[j].getId();
                if(editTextId == id){
                    skipValidation = true;
                    break;
                }
            }

            if(!skipValidation){
                attachValidationListeners(textWatcher, listener, editText);
            }
        }
    }

    /**
     * Returns true only when every stored field not skipped has text. Each empty field gets the
     * error background and a shake, and focus moves to the first empty one in layout order. For
     * example, with four fields where indexes 1 and 3 are empty, both shake, field 1 gets focus
     * and the result is false. Skips match by id, as in setupValidation, and the list need not be
     * the same.
     */
    public static boolean validateRequired(EditText... fieldsToSkipValidation){
        boolean result = false;

        if(textFields != null){

            result = true;

            // Holds the first empty field's index as text; "" means none has been found yet.
            String firstInvalidFieldIndex = "";

            for(int index=0; index<textFields.length; index++){

                EditText editText = textFields[index];
                int editTextId = editText.getId();
                boolean skipValidation = false;

                for(int j=0; j<fieldsToSkipValidation.length; j++){
                    int id = fieldsToSkipValidation[j].getId();
                    if(editTextId == id){
                        skipValidation = true;
                        break;
                    }
                }

                if(!skipValidation){

                    String inputStr = editText.getText().toString();
                    if(TextUtils.isEmpty(inputStr)){

                        if(TextUtils.isEmpty(firstInvalidFieldIndex)){
                            firstInvalidFieldIndex = String.valueOf(index);
                        }

                        result = false;

                        editText.setBackgroundResource(errorStyleRes);
                        editText.startAnimation(createShakeAnimation());
                    }
                }
            }

            if(!result && !TextUtils.isEmpty(firstInvalidFieldIndex)){

                //request focus for first invalid field
                textFields[Integer.parseInt(firstInvalidFieldIndex)].requestFocus();
            }
        }

        return result;
    }


    /**
     * Builds the shake: the view moves up to 10 px sideways, and CycleInterpolator(2) runs two
     * sine cycles in 500 ms, swinging it between 10 px right and 10 px left twice.
     */
    private static TranslateAnimation createShakeAnimation()
    {
        TranslateAnimation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setDuration(500);
        shakeAnimation.setInterpolator(new CycleInterpolator(2));
        return shakeAnimation;
    }

}
