package cn.valnevel.app;

/**
 * Stage-select dialogue. Each table is one hostess: a conversation per row, then its lines; even
 * lines are the hero's, odd ones the hostess's. '|' forces a line break.
 */
public final class DialogueText {

	// Hostess 1: [0] the first meeting, [1] after chapter 1, [2] later visits
	public static final String[][] dialogueTableA = {
		{"这里是哪里？", "救世主大人，您终于来了！", "救世主？我只是个毛绒玩具。", "森林里的怪物一直骚扰村子，|请帮帮我们吧！"},
		{"森林里的怪物赶跑了！", "太好了！您果然是救世主。"},
		{"还有什么委托吗？", "请去找其他姐妹问问吧。"},
	};

	// Hostess 2: [0] the first meeting, [1] the chapter 2 request, [2] after chapter 2, [3] later visits
	public static final String[][] dialogueTableB = {
		{"你好呀。", "传说中的救世主？看起来好可爱。"},
		{"有什么需要帮忙的吗？", "河对岸的怪物越来越多了，|拜托你去看看！"},
		{"河对岸安静下来了。", "谢谢你！大家终于能过河了。"},
		{"最近还好吗？", "多亏了你，大家都很安心。"},
	};

	// Hostess 3: [0] the first meeting, [1] the chapter 3 request, [2] after chapter 3, [3] later visits
	public static final String[][] dialogueTableC = {
		{"请问……", "别靠太近，色魂！"},
		{"听说你遇到了麻烦？", "山上的怪物抢走了我们的果子，|请夺回来！"},
		{"果子都拿回来了。", "哼，这次就原谅你吧。"},
		{"还在生气吗？", "才没有呢！"},
	};

	// Hostess 4: [0] the first meeting, [1] the chapter 4 request, [2] stage 24 with too few
	// stars, [3] stage 24 with enough, [4] after the boss
	public static final String[][] dialogueTableD = {
		{"你在做什么？", "我在等待真正的勇者。"},
		{"我就是勇者！", "那就去城堡吧，|魔王就在那里等着你。"},
		{"我回来了！", "星星不够，魔王的大门打不开。|这次的冒险就到这里吧。"},
		{"星星都收集齐了！", "大门打开了，去打倒魔王吧！"},
		{"魔王被我打倒了！", "你是真正的救世主！"},
	};

	// [0] the ending without the boss, [1] the ending after it
	public static final String[] endingText = {
		"结局：|魂赶跑了森林里的怪物，|但魔王仍在城堡里沉睡。|收集更多的星星，|再来挑战魔王吧！",
		"结局：|魂打倒了魔王，|村子恢复了和平。|大家都把魂当作真正的救世主，|再也没有人赶它走了。",
	};

}
