/*
 * Alert dialog. Confirming sets Resources.instance.state to 3, and any other choice sleeps 600 ms
 * before the dialog closes.
 */
package unnamed;

/**
 * 常规警告类
 */
final class AlertForm extends MessageBox {
	
	public final void onDismiss() {
		
		//确定按钮对应查看按钮
		if(result == 1) {
			
			Resources.instance.state = 3;
			
		} else {
			
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
