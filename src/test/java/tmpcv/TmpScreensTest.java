package tmpcv;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper; import android.view.*; import android.widget.*;
import com.fenvivik.AppManager; import com.fenvivik.model.*; import com.fenvivik.activity.*;
import com.truth.or.dare.R;
import org.junit.*; import org.junit.runner.RunWith; import org.robolectric.*;
import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
public class TmpScreensTest {
  static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); }
  @Test public void game() {
    Question q = new Question(); q.setQuestionText("Q-TRUTH"); q.setQuestionType("truth"); q.setCategoryId("1"); q.setCategoryName("Easy");
    AppManager.getAdManager().addQuestion(q);
    AppManager.getLocaleConfig().setLevelId("1"); AppManager.getLocaleConfig().setLevelName("Easy");
    GamePlayActivity a = Robolectric.buildActivity(GamePlayActivity.class).setup().get();
    idle();
    a.findViewById(R.id.truthIMG).performClick();
    idle();
    ViewGroup stack = a.findViewById(R.id.swipeCardView);
    View top = stack.getChildAt(stack.getChildCount() - 1);
    System.out.println("children " + stack.getChildCount() + " top text " + ((TextView) top.findViewById(R.id.questionLBL)).getText());
    assertEquals("Q-TRUTH", ((TextView) top.findViewById(R.id.questionLBL)).getText().toString());
  }
  @Test public void wheel() {
    AppManager.getAdManager().addPlayer(new Player("p1", "Zed"));
    MultiPlayerWheelActivity a = Robolectric.buildActivity(MultiPlayerWheelActivity.class).setup().get();
    idle();
    TextView sel = a.findViewById(R.id.selectedPlayerTXT);
    System.out.println("selected " + sel.getText() + " vis " + sel.getVisibility() + " name " + AppManager.getLocaleConfig().getSelectedPlayerName()
      + " next " + shadowOf(a).getNextStartedActivity());
  }
}
