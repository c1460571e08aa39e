/*
 * A focusable label whose text is looked up by id in Resources and prepared once at construction.
 * When it is activated while enabled, it sends Game to a stored target position. Each paint call
 * first advances the inherited anim counters and then draws the text with one of three colour
 * sets, chosen by whether the label is enabled and selected.
 */
import javax.microedition.lcdui.Graphics;

public class LabelWidget extends Component {
   private String label;
   private int targetX;
   private int targetY;
   protected int baseFill = 0;
   protected int textColor = Resources.getColor(14);
   protected int borderColor = Resources.getColor(15);
   protected int selectedFill = 1;
   protected int selectedText = Resources.getColor(17);
   protected int selectedBorder = Resources.getColor(18);

   public LabelWidget() {
      this.focusable = true;
   }

   public LabelWidget(int textId, byte var2) {
      this(textId);
   }

   private LabelWidget(int textId) {
      this(textId, -1, 0);
   }

   /**
    * The id is turned into text through Resources.getString and then prepareText. Labels built
    * from an id alone get the target -1, 0.
    */
   public LabelWidget(int textId, int targetX, int targetY) {
      this(Resources.getString(textId), targetX, targetY);
   }

   private LabelWidget(String text, int targetX, int targetY) {
      this();
      this.label = Resources.prepareText(text);
      this.targetX = targetX;
      this.targetY = targetY;
   }

   public final void measure() {
      this.width = Math.max(0, Resources.getDimension(2));
   }

   /**
    * Returns true only when enabled, after the move. Returns false, with no move, otherwise.
    */
   public boolean activate() {
      if (super.enabled) {
         Game.moveTo(this.targetX, this.targetY);
         return true;
      } else {
         return false;
      }
   }

   public void paint(Graphics g) {
      g.setColor(Resources.getColor(this.isSelected() ? 17 : 14));
      // Every frame adds 4 to offset, 1 to tick, -8 to wobble and -2 to decay. Starting from zero,
      // one frame gives tick 1, decay -2 and textY 1 + -1 = 0.
      super.anim.offset += 4;
      ++super.anim.tick;
      super.anim.wobble -= 8;
      super.anim.decay -= 2;
      super.anim.textY = super.anim.tick + super.anim.decay / 2;
      this.drawLabel(g);
   }

   protected final void drawLabel(Graphics g) {
      int fill;
      int color;
      int border;
      // Being disabled overrides selection: fill and border become 0 and the text colour becomes
      // colour 14.
      if (!super.enabled) {
         fill = 0;
         color = Resources.getColor(14);
         border = 0;
      } else if (this.isSelected()) {
         fill = this.selectedFill;
         color = this.selectedText;
         border = this.selectedBorder;
      } else {
         fill = this.baseFill;
         color = this.textColor;
         border = this.borderColor;
      }

      // Selected labels pass 3 as the third drawString argument and unselected labels pass 2.
      if (this.isSelected()) {
         super.renderer.drawString(g, this.label, 3, 3, fill, color, border, this.isSelected());
      } else {
         super.renderer.drawString(g, this.label, 2, 3, fill, color, border, this.isSelected());
      }

   }
}
