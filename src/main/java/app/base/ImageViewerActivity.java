/*
 * Makes a single black, fit-centred ImageView the whole content. It adds the fullscreen window
 * flag when the intent's fullscreen extra is true, and loads the bitmap from the asset named by
 * image-filename.
 */
package app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.display.ScreenUtil;

/** Shows an image from the app's assets ("image-filename"), full screen when asked. */
public class ImageViewerActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = getIntent().getExtras();
    if ((extras != null) && extras.getBoolean("fullscreen", false)) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    ImageView image = new ImageView(this);
    image.setBackgroundColor(Color.BLACK);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // Without extras the viewer still opens, showing only the black background.
    if (extras != null) {
      image.setImageBitmap(ScreenUtil.loadBitmap(getAssets(), extras.getString("image-filename")));
    }
    setContentView(image);
  }
}
