/*
 * Asks the platform to open a fixed web address, then exits; a failed request is only printed.
 */
import javax.microedition.io.ConnectionNotFoundException;

final class UrlOpenAction implements Task{
	  
	 UrlOpenAction(HanoiMenu menu){
	 }
	  
	 public final void execute(){
		try {
			Game.midlet.platformRequest("http://wap.maps.example/");
			Game.getInstance().exit();
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	 }
}
