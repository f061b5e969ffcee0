/*
 * Plays an AnimationData: update advances frame, wrapping at the frame count, and draw shows that
 * frame's image at the given point moved by its offsets; anchor 0 means top left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation {
	AnimationData data;
	Image[] images;
	int frame;
	
	public SpriteAnimation(final AnimationData data, final Image[] images, final int frame) {
		this.data = data;
		this.images = images;
		this.frame = frame;
	}
	
	public final void update() {
		this.frame = (this.frame + 1) % this.data.frameImages.length;
	}
	
	public final void draw(final Graphics graphics, final int x, final int y) {
		graphics.drawImage(this.images[this.data.frameImages[this.frame]], x + this.data.frameX[this.frame], y + this.data.frameY[this.frame], 0);
	}
}
