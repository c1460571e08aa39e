/*
 * Horizontal slider widget that edits a numbered HG setting or, when settingId is negative, its
 * own value field. adjust steps the value by key action and clamps it to the range. Settings 4 and
 * 5 are paired, so changing one resets the other slider's setting to its minimum. drawSlider draws
 * a percentage label, a track and a handle, moving Layout.rowY down as it goes.
 */
import javax.microedition.lcdui.Graphics;

public final class Slider
    extends Widget
{   
    private byte settingId;
    private int minValue;
    private int maxValue;
    private int step;
    private int value;
    
    private Slider() {
    }
    
    /**
     * A nonzero nStops replaces the given step with the range divided by nStops; e.g. 0 to 100
     * with 3 stops gives step 33, and the clamp in adjust supplies the last step up to 100.
     */
    public Slider(byte settingId, int minValue, int maxValue, int step, int nStops) {
        this.visible = true;
        if (nStops != 0 ) {
            step = (maxValue - minValue) / nStops;
        }
        this.settingId = settingId;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;
    }
        
    public final void layout() {
        this.height = GameMath.scale(2 );
        this.height = this.height + GameMath.scale(2);
    }
    
    /**
     * Reads the current value from HG or the local field, applies one step and stores the result
     * only if it changed; other action codes change nothing. Returns false in every case.
     */
    public final boolean adjust(int action) {
        int oldValue = (settingId >= 0) ? HG.getSetting(settingId) : value;
        int newValue = oldValue;
        // 3 lowers the value, 4 raises it
        switch (action) { 
        case 3:
            if ((newValue -= step) < minValue) {
                newValue = minValue;
            }
            break;
        case 4:
            if ((newValue += step) > maxValue) {
                newValue = maxValue;
            }
            break;
        }
        if (oldValue != newValue) {
            int otherSettingId;
            newValue = ((newValue > this.maxValue) ? this.maxValue : newValue);
            newValue = ((newValue < this.minValue) ? this.minValue : newValue);
            this.value = newValue;
            if (this.settingId >= 0) {
                HG.setSetting(this.settingId, newValue);
                otherSettingId = -1;
                // Settings 4 and 5 exclude each other: the partner's id is noted and GameMath's
                // mode is switched, with setting 4 choosing mode 0 only while the OPTIONS panel is
                // active.
                switch (this.settingId) {
                case 4:
                    otherSettingId = 5;
                    GameMath.setMode(this.panel.isActive(HG.OPTIONS) ? 0 : 1); 
                break;
                case 5:
                    otherSettingId = 4;
                    GameMath.reset();
                    GameMath.setMode(8); 
                break;
                }
                if (otherSettingId != -1) {
                    // Only the first slider in this panel bound to the partner setting is reset,
                    // and only its HG setting changes, not its local value.
                    for (int i = 0; i < this.panel.count; ++i) {
                        Widget w = this.panel.get(i);
                        if (w instanceof Slider && ((Slider)w).settingId == otherSettingId) {
                            Slider s = (Slider)w;
                            HG.setSetting(s.settingId, s.minValue);
                            break;
                        } 
                    } 
                } 
            } 
        } 
        return false;
    }
    
    public final void drawSlider(Graphics g) {
        Layout.labelY = Layout.rowY;
        // The percentage is value * 100 / maxValue and ignores minValue, so maxValue must be
        // nonzero; e.g. value 50 with max 200 shows 25%.
        int percent = ((this.settingId >= 0) ? HG.getSetting(this.settingId) : this.value) * 100 / this.maxValue;
        this.panel.drawText(g, percent + "%", 2, Graphics.TOP | Graphics.HCENTER, isSelected() ? 1 : 0, isSelected() 
            ? GameMath.color(17) : GameMath.color(14), GameMath.color(18), Layout.labelY);
        Layout.rowY += GameMath.scale(2);
        int sliderHeight = GameMath.scale(2);
        g.setColor(GameMath.color(20));
        g.fillRect(this.panel.left + 2, Layout.rowY + sliderHeight / 2 - 1, this.panel.width - 4, 2);
        g.setColor(GameMath.color(19));
        g.fillRect(this.panel.left + 2, Layout.rowY, 2, sliderHeight);
        g.setColor(GameMath.color(19));
        g.fillRect((this.panel.right - 2 - 2), Layout.rowY, 2, sliderHeight);
        // The handle sits 5 pixels in, plus the percentage of the width less 10; e.g. width 110 at
        // 50% puts it at 55.
        int handleX = 5 + (this.panel.width - 6 - 4) * percent / 100;
        if (isSelected()) {
            g.setColor(GameMath.color(22));
            g.fillRect(this.panel.left + handleX - 3, Layout.rowY - 1, 6, sliderHeight + 2);
            g.setColor(GameMath.color(21));
            g.fillRect(this.panel.left + handleX - 2, Layout.rowY, 4, sliderHeight);
        }
        else {
            g.setColor(GameMath.color(22));
            g.fillRect(this.panel.left + handleX - 2, Layout.rowY, 4, sliderHeight);
        }
    }
}
