/*
 * Lists the per-player results for the challenge held in the static selectedEntry. The constructor
 * loads one page of RankingEntry rows, builds a row with rank, name and score for each, adds a
 * placeholder or a pager row, and focuses the list. selectedEntry must be set before construction,
 * as ChallengeListScreen does before switching to state 112. Back sets state 3.
 */
package unnamed;

import java.util.Vector;

/**
 * 查看挑战详情
 */
public final class RankingForm extends MenuScreen {

	/**挑战列表展示-List分页*/
	private int currentPage = 1;
	private int pageSize = 10;// 每次获取10条数据.
	private int loadedPageCount;
	private int loadedPageIndex;
	
	private Vector rankEntries;

	/**排行列表*/
	private Container rankList;
	
	/**当前用户选中的挑战*/
	public static LevelEntry selectedEntry;
	
	public RankingForm() {
		int nextY = y;

		title = "擂台战况";

		state = 2;
		
		// selectedEntry must be non-null here, because its id picks the challenge whose results
		// are loaded.
		rankEntries = Resources.loadChallengeResults(currentPage, pageSize, RankingForm.selectedEntry.id);
		
		this.loadedPageCount = Resources.pageCount;
		this.loadedPageIndex = Resources.pageIndex;
		
		// currentPage follows the reported pageIndex. loadedPageCount and loadedPageIndex feed the pager row.
		this.currentPage = this.loadedPageIndex;
		
		rankList = new ListScreen();
		
		rankList.setWidth(width);
		
		//设置列表背景不可见
		rankList.transparent = true;
		
		rankList.setBounds(x, y, width, height);
		
		int len = rankEntries.size();
		
		//创建排行选项条目，由容器条目组成
		for (int i = 0; i < len; i++) {
			// These rows are cast to RankingEntry, while the challenge screens cast their rows to
			// LevelEntry.
			RankingEntry entry = (RankingEntry)rankEntries.elementAt(i);
			//创建条目项
			ListItem recordItem = new ListItem();
			
			recordItem.width = rankList.contentWidth;
			
			Form contentForm = new Form();
			contentForm.columns = 5;
			contentForm.padding = 2;
			contentForm.spacing = 2;
			
			contentForm.font = Utils.font;
			
			/*容器不可见*/
			contentForm.visible = false;
			
			recordItem.setContent(contentForm);
			
			String rankLine = entry.rank + ". " + entry.playerName;
			
			//显示基本信息
			contentForm.addLine(rankLine, 0);
			
			String scoreLine = "分数:" + entry.score;
			
			//显示关卡下各玩家得分
			contentForm.addLine(scoreLine, 0);
			
			contentForm.focused = false;
			contentForm.select(0);
			recordItem.setContent(contentForm);
			rankList.addItem(recordItem);
			
			recordItem.setContent(contentForm);
		}
		
		//插入数据为0的条目
		if (rankEntries.size() == 0) {
			// An empty result shows one placeholder and no pager. Its size argument is screenWidth
			// / 40, for example 240 gives 6.
			rankList.addItem(Utils.createEmptyItem(rankList.contentWidth, (byte)(this.screenWidth / 40)));
		} else {
			Utils.addPager(rankList, this.screenWidth, loadedPageCount, loadedPageIndex);
		}
		
		addWidget(rankList);
		
		rankList.focused = true;
		rankList.refresh();
	}
	
	public final void update() {
		super.update();
		
		// The list gets input only while it holds focus, which the constructor sets.
		if (rankList.focused) {
			rankList.update();
		}
	}
	
	public final void onItemChanged(Object widget, int operation) {
		super.onItemChanged(widget, operation);
	}
	
	public final void onBack() {
		Resources.instance.state = 3;
	}
}
