/*
 * Holds an optional Boolean flag and a text, with checks for whether the flag was set and whether
 * a given text matches.
 */
package unnamed;

import android.text.TextUtils;

public class TextFlagHolder {
    public Boolean flag;
    public String text;
    
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    
    public boolean hasFlag() {
        return flag != null;
    }
    
    public boolean matchesText(String toMatch) {
        // Null or empty input never matches, even when the stored text is also null or empty.
        if (TextUtils.isEmpty(toMatch)) {
            return false;
        }
        return TextUtils.equals(this.text, toMatch);
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public boolean getFlag() {
        // An unset flag reads as false; hasFlag tells it apart from an explicit false.
        return flag != null ? flag : false;
    }
}
