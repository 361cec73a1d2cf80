/**
 * A controller actor whose behaviour is chosen by type2, the last int argument of each
 * constructor, and most handlers switch on it. reset builds the model through initChild, links it
 * and sets phase to 1. start attaches the controller to its parent and fills the model's widgets
 * for its type. pause releases the model, nulls it and sets phase back to 0, and destroy runs
 * pause. Key and event handlers mostly act only while GameLogic.isActiveHandle(this) and isReady
 * hold, and otherwise fall back to the Actor handlers or a fixed result.
 */
public final class Controller extends Actor
{
	/**
	 * Built by initChild during reset, then released and set to null by pause, so it is null
	 * before reset and after pause; isReady and getOwner read it.
	 */
	public Actor model;
	public Actor parent;
	public Actor view;
	/**
	 * Selects the branch in dispatchEvent, handleKey, handleKeyPress, handleKeyRepeat, initChild,
	 * reset, pause and start.
	 */
	public byte type2;
	/**
	 * For type 9 this picks the action that handleMenu runs, and 9 (set by the boolean
	 * constructor) runs none; for type 6, start picks its text and flag value from it.
	 */
	public int index;
	/**
	 * The fifth constructor sets this to -1, and so does start's unknown-tier branch;
	 * handleSpecial calls setupCity only when the looked-up code differs from it.
	 */
	public byte previous;
	/**
	 * Its slot 0 and counter 0 are cleared when a menu event or a type 3 confirm event is handled;
	 * type 9 recreates it in start and drops it in pause.
	 */
	public Actor menu;
	/**
	 * In the boolean constructor this records whether placement was possible at construction,
	 * which enables feedback value 7 for type 9; in the flip constructor it is passed to the type
	 * 3 model.
	 */
	public boolean repeat;
	/**
	 * The boolean constructor sets 0 or 1 and the fifth sets 3; start's default branch resets it
	 * to 0, and handleKeyRepeat switches its key mapping when it is 1.
	 */
	public byte kind;
	/**
	 * Given to the flip and fifth constructors; the boolean one sets 0.
	 */
	public byte tier;
	public boolean dirty;
	/**
	 * 0 after construction and after pause, 1 once reset has built the model.
	 */
	public int phase;
	public int retries;
	/**
	 * Whether the selected cell was an empty area when the boolean constructor ran; it enables
	 * feedback value 6 for type 9.
	 */
	public boolean armed;
	/**
	 * Given to the fifth constructor; reset, pause and start read its byte value and hit state
	 * when the tier is not known.
	 */
	public Cell2 config;
	/**
	 * False whenever model is null, so handlers gated on it do nothing before reset or after
	 * pause.
	 */
	public boolean isReady()
	{
		return model != null && CityLogic.isPowered(model);
	}

	/**
	 * Types 0, 1, 2 and 5 to 8 use the Actor handling; 3, 4 and 9 get their own, and every other
	 * value goes to handleSpecial.
	 */
	@Override
	public boolean dispatchEvent(Actor source, int i, int k)
	{
		switch (type2)
		{
		case 0:
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
			return super.dispatchEvent(source, i, k);
		case 3:
			// Only event (1, 0) with a ready model is consumed: the menu selection is cleared, the
			// model's city flag is set, and release passes the release on to the parent.
			if (1 == i && k == 0 && isReady())
			{
				menu.slots[0] = null;
				menu.counters[0] = -1;
				CityLogic.setCityFlag(true, model);
				release();
				return true;
			}
			return false;
		case 4:
			return handleRepeat(source, i, k);
		case 9:
			return handleMenu(source, i, k);
		default:
			return handleSpecial(source, i, k);
		}
	}

	/**
	 * The Actor handling always runs first; for the active, ready controller, event (-128, 1) then
	 * also processes a turn on the model, and the Actor result is returned either way.
	 */
	private boolean handleRepeat(Actor source, int i, int k)
	{
		if (GameLogic.isActiveHandle(this) && isReady())
		{
			boolean result = super.dispatchEvent(source, i, k);
			if (i == -128 && k == 1)
			{
				CityLogic.processTurn(model);
			}
			return result;
		}
		return super.dispatchEvent(source, i, k);
	}

	private boolean handleSpecial(Actor source, int i, int k)
	{
		// Event (-127, 1) is never consumed here: the selected row of the model's slot 25 list
		// indexes the view's code list, the row is stored in the current player's state at its
		// flags[1] position, and setupCity runs when the code changed.
		if (i == -127 && 1 == k && GameLogic.isActiveHandle(this) && GameLogic.hasKnownTier(this))
		{
			int num = ((Actor)model.slots[25]).counters[2];
			byte b = ((byte[])view.slots[0])[num];
			Actor playerState = (Actor)CityLogic.getCurrentPlayer().slots[6];
			((int[])playerState.slots[8])[(byte)playerState.flags[1]] = num;
			if (b != previous)
			{
				CityLogic.setupCity(b, this);
			}
			return false;
		}
		return super.dispatchEvent(source, i, k);
	}

	/**
	 * Event (1, 0) is always consumed: the menu selection and widget are cleared, then index picks
	 * the action, and 8 and 9 run none.
	 */
	private boolean handleMenu(Actor source, int i, int k)
	{
		if (1 == i && k == 0)
		{
			menu.slots[0] = null;
			menu.counters[0] = -1;
			CityLogic.updateWidgetState(false, this);
			if (index != 9)
			{
				int num = index;
				Actor currentPlayer = CityLogic.getCurrentPlayer();
				switch (num)
				{
				case 0:
					GameLogic.notifyParent((byte)0, this);
					break;
				case 1:
					GameLogic.notifyParent((byte)2, this);
					break;
				case 2:
					GameLogic.notifyParent((byte)1, this);
					break;
				// Cases 3 and 5 to 7 reset the current player node before sending their action to
				// the parent; case 4 sets the context mode first and resets afterwards.
				case 3:
					GameLogic.resetNode(currentPlayer);
					CityLogic.handleAction((byte)13, parent);
					break;
				case 4:
					CityLogic.setContextMode(3, (Context)((Actor)GameLogic.getRootNode().slots[10]).slots[11]);
					GameLogic.resetNode(currentPlayer);
					break;
				case 5:
					GameLogic.resetNode(currentPlayer);
					CityLogic.handleAction((byte)5, parent);
					break;
				case 6:
					GameLogic.resetNode(currentPlayer);
					CityLogic.handleAction((byte)14, parent);
					break;
				case 7:
					GameLogic.resetNode(currentPlayer);
					CityLogic.handleAction((byte)16, parent);
					break;
				default:
					break;
				}
			}
			return true;
		}
		return super.dispatchEvent(source, i, k);
	}

	/**
	 * Only types 4, 6 and 10 react. Type 10 reports key 1 as handled, type 4 consumes only key -59
	 * while active, and type 6 hides the widget for keys 2, 4, 5 and 7 but never consumes.
	 */
	@Override
	public boolean handleKey(int i)
	{
		boolean result = false;

		switch (type2)
		{
			case 10:
				{
					if (i == 1)
					{
						if (GameLogic.hasKnownTier(this))
						{
							// Tier 2 skips the resource and placement checks, as an unknown tier
							// does, and sends actions 12 and 3 around handleState directly.
							boolean obj = (2 == tier);
							if (!obj)
							{
								Actor currentPlayer = CityLogic.getCurrentPlayer();
								boolean flag = false;
								// canPlace is consulted only when the player has enough resources,
								// so a player short of them never reaches the actions.
								if (CityLogic.hasEnoughResources(currentPlayer))
								{
									Actor currentState = GameLogic.getCurrentState();
									Cell2 cityState = CityLogic.getCityState((Actor)currentPlayer.slots[6]);
									flag = CityLogic.canPlace(cityState, currentState);
								}
								// A road connection alone is not enough; negateAndSet also needs
								// the placement check to pass.
								if (flag && CityLogic.isRoadConnected(currentPlayer))
								{
									GameLogic.negateAndSet(currentPlayer);
								}
								if (flag)
								{
									CityLogic.handleAction((byte)12, parent);
									CityLogic.handleState(this);
									CityLogic.handleAction((byte)3, parent);
								}
							}
							else
							{
								CityLogic.handleAction((byte)12, parent);
								CityLogic.handleState(this);
								CityLogic.handleAction((byte)3, parent);
							}
						}
						else
						{
							CityLogic.handleAction((byte)12, parent);
							CityLogic.handleState(this);
							CityLogic.handleAction((byte)3, parent);
						}
					}
					result = i == 1;
					break;
				}
			case 4:
				{
					if (GameLogic.isActiveHandle(this) && i == -59)
					{
						GameLogic.flushItem(CityLogic.getCurrentPlayer());
						CityLogic.handleState(this);
						result = true;
					}
					else
					{
						result = false;
					}
					break;
				}
			case 6:
				{
					switch (i)
					{
						case 2:
						case 5:
						case 7:
						case 4:
							CityLogic.updateWidgetState(false, this);
							break;
					}
					result = false;
					break;
				}
			default:
				break;
		}
		return result;
	}

	/**
	 * type2 comes from i1, and index stays 0.
	 */
	public Controller(Actor parent, int i1)
	{
		super(158);
		type2 = (byte)i1;
		this.parent = parent;
		phase = 0;
		retries = 3;
	}

	/**
	 * index comes from the first int and type2 from the second.
	 */
	public Controller(Actor parent, int i1, int i2)
	{
		super(158);
		type2 = (byte)i2;
		this.parent = parent;
		phase = 0;
		retries = 3;
		index = i1;
	}

	/**
	 * kind is 0 when model is true and 1 otherwise, and index 9 makes handleMenu run no action.
	 */
	public Controller(Actor parent, boolean model, int i1)
	{
		super(158);
		type2 = (byte)i1;
		this.parent = parent;
		phase = 0;
		retries = 3;
		tier = 0;
		int state;
		if (model)
		{
			state = 0;
		}
		else
		{
			state = 1;
		}
		kind = (byte)state;
		index = 9;
		// Only kind 0 samples the selected cell, so armed and repeat stay false for kind 1 and
		// keep their construction-time values afterwards.
		if (kind == 0)
		{
			Cell2 cityState = CityLogic.getSelectedNode().cell;
			armed = CityLogic.isEmptyArea(cityState);
			repeat = CityLogic.canPlace(cityState, CityLogic.getCurrentPlayer());
		}
	}

	/**
	 * tier comes from the byte and repeat from flip; this form creates its own menu.
	 */
	public Controller(Actor parent, byte actor, boolean flip, int i1)
	{
		super(158);
		type2 = (byte)i1;
		this.parent = parent;
		phase = 0;
		retries = 3;
		tier = actor;
		menu = new Actor(new Actor(52), 114);
		repeat = flip;
	}

	/**
	 * With previous at -1, handleSpecial calls setupCity on its first pass unless the looked-up
	 * code is also -1.
	 */
	public Controller(Actor parent, byte model, Cell2 a3, int i1)
	{
		super(158);
		type2 = (byte)i1;
		this.parent = parent;
		phase = 0;
		retries = 3;
		kind = 3;
		tier = model;
		previous = (byte)(-1);
		config = a3;
	}

	public Actor getOwner()
	{
		return model;
	}

	/**
	 * Types 0, 5 and 7 report true while inactive or not ready. Types 6, 8, 3 and 9 ask canUse, 1,
	 * 2 and 4 go straight to handleMenuKey, and the rest report true.
	 */
	public boolean handleKeyPress(int arg2)
	{
		switch (type2)
		{
			case 0:
			case 5:
			case 7:
				{
					boolean result;
					if (GameLogic.isActiveHandle(this) && isReady())
					{
						// Keys 9 and 15 step the model's counter 8 through 0 to 12 only while
						// entry 1 of the root's slot array is active; handleMenuKey still runs
						// afterwards.
						if (((Slot[])((Actor)GameLogic.getRootNode().slots[10]).slots[10])[1].active)
						{
							switch (arg2)
							{
								case 9:
									{
										Actor actor = model;
										int num = actor.counters[8] - 1;
										// Wraps downward: 0 becomes -1, then 12. The counter is
										// stored only when updateTarget accepts the value.
										if (num < 0)
										{
											num = 12;
										}
										if (CityLogic.updateTarget(num, actor))
										{
											actor.counters[8] = num;
										}
										break;
									}
								case 15:
									{
										Actor actor = model;
										int num = actor.counters[8] + 1;
										// Wraps upward: 12 becomes 13, then 0.
										if (num >= 13)
										{
											num = 0;
										}
										if (CityLogic.updateTarget(num, actor))
										{
											actor.counters[8] = num;
										}
										break;
									}
								default:
									break;
							}
						}
						result = CityLogic.handleMenuKey(arg2, this);
					}
					else
					{
						result = true;
					}
					return result;
				}
			case 6:
			case 8:
			case 3:
			case 9:
				return CityLogic.canUse(this);
			case 1:
			case 2:
			case 4:
				return CityLogic.handleMenuKey(arg2, this);
			default:
				return true;
		}
	}

	/**
	 * Returns true unless a type 8, type 3 or default branch decides otherwise.
	 */
	public boolean handleKeyRepeat(int i)
	{
		boolean result = true;
		switch (type2)
		{
			case 0:
			case 5:
			case 7:
				if (GameLogic.isActiveHandle(this) && isReady())
				{
					switch (i)
					{
						case 5:
							GameLogic.flushItem((Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[5]);
							CityLogic.handleState(this);
							break;
						default:
							break;
					}
				}
				return result;
			case 2:
				if (GameLogic.isActiveHandle(this) && isReady())
				{
					Actor lc = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[5];
					switch (i)
					{
						case 5:
							GameLogic.flushItem(lc);
							CityLogic.handleState(this);
							break;
						case 17:
							// When the linked cell's marker maps to 9, key 17 acts like key 5
							// through a recursive call, flushing and handling state.
							if (GameLogic.mapEventToKey(CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()))) == 9)
							{
								handleKeyRepeat(5);
							}
							break;
					}
				}
				return result;
			case 6:
				if (GameLogic.isActiveHandle(this) && isReady() && i == 6)
				{
					parent.handleKey(4);
				}
				return result;
			case 1:
			case 4:
				return result;
			case 8:
				return GameLogic.isReadyHandle(this);
			case 9:
				// Type 9 handles keys only with tier 0.
				if (GameLogic.isActiveHandle(this) && isReady() && tier == 0)
				{
					boolean src = true;
					// kind 1 maps keys 3, 5 and 4 to feedback 0, 1 and 2. Other kinds map 3 to 6
					// only when armed, 4 to 7 only when repeat, and 5 to 5. A mapped key returns
					// here even when its feedback is withheld.
					if (kind == 1)
					{
						int value = 9;
						switch (i)
						{
							case 3:
								value = 0;
								break;
							case 5:
								value = 1;
								break;
							case 4:
								value = 2;
								break;
							default:
								src = false;
								break;
						}
						if (value != 9)
						{
							GameLogic.updateActivationFeedback(value, this);
						}
						if (src)
						{
							return result;
						}
					}
					else
					{
						int value = 9;
						switch (i)
						{
							case 3:
								if (armed)
								{
									value = 6;
								}
								break;
							case 4:
								if (repeat)
								{
									value = 7;
								}
								break;
							case 5:
								value = 5;
								break;
							default:
								src = false;
								break;
						}
						if (value != 9)
						{
							GameLogic.updateActivationFeedback(value, this);
						}
						if (src)
						{
							return result;
						}
					}
					// Keys the first mapping left alone arrive here: 1 and 2 give feedback 4 and
					// 3, and 6 closes the widget, sends action 1 and zeroes the root's counter 1.
					int value2 = 9;
					switch (i)
					{
						case 1:
							value2 = 4;
							break;
						case 2:
							value2 = 3;
							break;
						case 6:
							CityLogic.updateWidgetState(false, this);
							CityLogic.handleAction((byte)1, parent);
							GameLogic.getRootNode().counters[1] = 0;
							return result;
					}
					if (value2 != 9)
					{
						GameLogic.updateActivationFeedback(value2, this);
					}
				}
				return result;
			case 3:
				{
					boolean result3 = true;
					// Type 3 acts only while the model is selected.
					if (GameLogic.isActiveHandle(this) && isReady() && CityLogic.isSelected(model))
					{
						boolean flag3 = false;
						switch (i)
						{
							case 5:
							case 6:
								CityLogic.updateWidgetState(false, this);
								byte b2 = tier;
								Actor target = parent;
								// Tiers 0 to 8 send action 7; any other tier, such as -1 or 9,
								// sends action 10.
								int num = (b2 < 0 || b2 > 8) ? 10 : 7;
								CityLogic.handleAction((byte)num, target);
								flag3 = true;
								break;
						}
						// Keys other than 5 and 6 report false unless the handle is ready.
						if (!flag3 && !GameLogic.isReadyHandle(this))
						{
							result3 = false;
						}
					}
					return result3;
				}
			default:
				{
					boolean result2 = true;
					// kind 1 is ignored here. With tier 4, key 5 is reported unhandled, and key 6
					// handles state before sending action 11.
					if (GameLogic.isActiveHandle(this) && isReady() && 1 != kind)
					{
						switch (i)
						{
							case 5:
								if (4 == tier)
								{
									result2 = false;
								}
								break;
							case 6:
								CityLogic.handleState(this);
								CityLogic.handleAction((byte)11, parent);
								break;
						}
					}
					return result2;
				}
		}
	}

	/**
	 * Types 0, 5 and 7 build from the current player's linked marker and differ only in the last
	 * argument; type 9 builds from kind, armed and repeat; types 1, 8, 10 and any other use 97.
	 */
	public void initChild()
	{
		byte b = type2;
		switch (b)
		{
			case 0:
				{
					Marker marker = CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()));
					model = new Actor(CityLogic.computeValue(marker), CityLogic.getTextResource(marker), CityLogic.resolveKeyCode(marker), CityLogic.getTextResource(marker), CityLogic.getActionCost(marker), 74);
					return;
				}
			case 2:
				model = new Actor(10);
				return;
			case 3:
				// Tiers 6 and 7 use 101; other tiers use 134.
				if (tier == 6 || tier == 7)
				{
					model = new Actor(tier, repeat, 101);
				}
				else
				{
					model = new Actor(tier, repeat, 134);
				}
				return;
			case 4:
				model = new Actor(169);
				return;
			case 5:
				{
					Marker marker = CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()));
					model = new Actor(CityLogic.computeValue(marker), CityLogic.getTextResource(marker), CityLogic.resolveKeyCode(marker), CityLogic.getTextResource(marker), CityLogic.getActionCost(marker), 179);
					return;
				}
			case 6:
				model = new Actor(121);
				return;
			case 7:
				{
					Marker marker = CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()));
					model = new Actor(CityLogic.computeValue(marker), CityLogic.getTextResource(marker), CityLogic.resolveKeyCode(marker), CityLogic.getTextResource(marker), CityLogic.getActionCost(marker), 0);
					return;
				}
			case 9:
				model = new Actor(kind == 0, armed, repeat);
				return;
			default:
				model = new Actor(97);
				return;
		}
	}

	/**
	 * Every type builds, links and refreshes the model and sets phase 1. Type 10 also registers
	 * codes on the model: one from config when the tier is unknown and config is its own target
	 * kind, otherwise every head-list code when tier is 1; pause removes the same codes.
	 */
	@Override
	public void reset()
	{
		if (type2 != 10)
		{
			initChild();
			GameLogic.link(this, model);
			model.refresh();
			phase = 1;
			return;
		}
		initChild();
		GameLogic.link(this, model);
		model.refresh();
		phase = 1;
		Actor actor = model;
		if (!GameLogic.hasKnownTier(this) && GameLogic.isOwnTargetKind(config))
		{
			CityLogic.addIndexed(GameLogic.getByteValue(config), actor);
			return;
		}
		if (1 == tier)
		{
			Actor codeList = (Actor)GameLogic.getHeadNode().slots[0];
			int count = codeList.counters[1];
			// counters[1] is the number of codes read from the byte array in slot 0.
			for (int i = 0; i < count; i++)
			{
				CityLogic.addIndexed(((byte[])codeList.slots[0])[i], actor);
			}
		}
	}

	/**
	 * Type 9 also resets and drops its menu, which start recreates. Type 10 removes the codes that
	 * reset added while model is still set, and only then releases it.
	 */
	@Override
	public void pause()
	{
		byte behaviour = type2;
		if (behaviour != 10)
		{
			if (behaviour != 9)
			{
				if (model != null)
				{
					model.release2();
					model = null;
				}
				phase = 0;
			}
			else
			{
				GameLogic.resetState(true, menu);
				menu = null;
				if (model != null)
				{
					model.release2();
					model = null;
				}
				phase = 0;
			}
			return;
		}
		Actor actor = model;
		if (!GameLogic.hasKnownTier(this) && GameLogic.isOwnTargetKind(config))
		{
			CityLogic.removeItemAt(GameLogic.getByteValue(config), actor);
		}
		else if (1 == tier)
		{
			Actor codeList = (Actor)GameLogic.getHeadNode().slots[0];
			int count = codeList.counters[1];
			for (int i = 0; i < count; i++)
			{
				CityLogic.removeItemAt(((byte[])codeList.slots[0])[i], actor);
			}
		}
		if (model != null)
		{
			model.release2();
			model = null;
		}
		phase = 0;
	}

	/**
	 * Each type attaches to its parent first. Types 0, 5 and 7 switch the sound bank to mode 6 or
	 * 7 for mapped keys 3 and 26, and type 2 switches to 8, 9 or 10 for keys 13, 11 and 15; each
	 * switch releases the buffer first and sends action 15.
	 */
	@Override
	public void start()
	{
		switch (type2)
		{
			case 0:
			case 5:
			case 7:
				{
					GameLogic.attachToParent(this);
					Actor soundBank = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[9];
					switch (GameLogic.mapEventToKey(CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer()))))
					{
						case 3:
							GameLogic.releaseBuffer(soundBank);
							GameLogic.setMode(6, false, soundBank);
							CityLogic.handleAction((byte)15, parent);
							break;
						case 26:
							GameLogic.releaseBuffer(soundBank);
							GameLogic.setMode(7, false, soundBank);
							CityLogic.handleAction((byte)15, parent);
							break;
					}
				}
				break;
			case 1:
			case 4:
			case 8:
			case 3:
				GameLogic.attachToParent(this);
				break;
			case 2:
				{
					GameLogic.attachToParent(this);
					Actor soundBank = (Actor)((Actor)GameLogic.getRootNode().slots[10]).slots[9];
					byte key = GameLogic.mapEventToKey(CityLogic.getInfoRef(CityLogic.getLinkedC(CityLogic.getCurrentPlayer())));
					if (key == 13)
					{
						GameLogic.releaseBuffer(soundBank);
						GameLogic.setMode(8, false, soundBank);
						CityLogic.handleAction((byte)15, parent);
					}
					else if (key == 11)
					{
						GameLogic.releaseBuffer(soundBank);
						GameLogic.setMode(9, false, soundBank);
						CityLogic.handleAction((byte)15, parent);
					}
					else if (key == 15)
					{
						int value;
						// Key 15 uses mode 9 when the current target has space, and 10 otherwise.
						if (GameLogic.hasEnoughSpace(GameLogic.getCurrentTarget()))
						{
							value = 9;
						}
						else
						{
							value = 10;
						}
						GameLogic.releaseBuffer(soundBank);
						GameLogic.setMode(value, false, soundBank);
						CityLogic.handleAction((byte)15, parent);
					}
				}
				break;
			case 6:
				{
					GameLogic.attachToParent(this);
					int num = 0;
					int textIndex;
					// index 0, 1 and 2 give text 97, 98, 99 and flag 2, 5, 7; any other index
					// gives text 0 and flag 0.
					switch (index)
					{
						case 0:
							textIndex = 97;
							num = 2;
							break;
						case 1:
							textIndex = 98;
							num = 5;
							break;
						case 2:
							textIndex = 99;
							num = 7;
							break;
						default:
							textIndex = 0;
							break;
					}
					Actor actor = model;
					Actor assets = (Actor)((Actor)actor.slots[7]).slots[0];
					CityLogic.setFlag10((byte)num, (Actor)GameLogic.getObject(52, assets));
					CityLogic.setFlag10((byte)4, (Actor)GameLogic.getObject(53, assets));
					GameLogic.layoutItems((Actor)actor.slots[10], 0);
					Segment text = (Segment)GameLogic.getObject(textIndex, assets);
					GameLogic.layoutColumns((Actor)actor.slots[9], text, false);
					Actor lc4 = (Actor)actor.slots[11];
					// Slot 11 is shown only when the column list in slot 9 is over capacity.
					GameLogic.setChildVisible(CityLogic.isOverCapacity((Actor)actor.slots[9]), lc4);
				}
				break;
			case 9:
				GameLogic.attachToParent(this);
				menu = new Actor(new Actor(52), 114);
				break;
			default:
				{
					GameLogic.attachToParent(this);
					Actor screen = model;
					// This default branch covers type 10 and any unlisted type.
					kind = 0;
					if (GameLogic.hasKnownTier(this))
					{
						Actor head = GameLogic.getHeadNode();
						view = (Actor)head.slots[0];
						// Saved row of the head's list, restored onto the rebuilt list by setWith.
						int index = ((int[])head.slots[8])[(byte)head.flags[1]];
						Actor codeList = view;
						// Sampled before the segment rebuild: a list that held the key focus takes
						// it again (handleState) once its rows are rebuilt.
						boolean pendingW = CityLogic.isFocused((Actor)screen.slots[25]);
						// drop the previous segment list before rebuilding it
						for (int i = 0; i < screen.counters[2]; i++)
						{
							((Segment[])screen.slots[21])[i] = null;
						}

						screen.slots[21] = null;

						// count is the number of codes in the view list, and one segment label is
						// built per code.
						screen.counters[2] = 0;
						screen.counters[2] = codeList.counters[1];
						int count = screen.counters[2];
						screen.slots[21] = new Segment[count];
						for (int i2 = 0; i2 < count; i2++)
						{
							((Segment[])screen.slots[21])[i2] = new Segment(GameLogic.getLabel((Actor)screen.slots[23], ((byte[])codeList.slots[0])[i2]), 3);
						}

						CityLogic.layoutSegments((Segment[])screen.slots[21], count, (Actor)screen.slots[25], 1, (Actor)screen.slots[26]);
						CityLogic.setWith(index, false, (Actor)screen.slots[25]);
						CityLogic.setCityFlag(true, (Actor)screen.slots[25]);
						if (pendingW)
						{
							CityLogic.handleState((Actor)screen.slots[25]);
						}
						// The head's cell state then goes to handleState2.
						Cell2 cityState = CityLogic.getCityState(head);
						CityLogic.handleState2(cityState, this);
					}
					else
					{
						Cell2 cell = config;
						byte cellKind = GameLogic.getByteValue(cell);
						int frame;
						// Frame 10 for a hit, 12 for the alternative hit, 11 otherwise.
						if (CityLogic.checkHit(cell))
						{
							frame = 10;
						}
						else if (CityLogic.checkHitAlt(cell))
						{
							frame = 12;
						}
						else
						{
							frame = 11;
						}
						GameLogic.setFrame(frame, (Actor)screen.slots[15]);
						GameLogic.updateStatPanels(cellKind, screen);
						Segment label = new Segment(GameLogic.getLabel((Actor)screen.slots[23], cellKind), 3);
						GameLogic.initWithArray(label, (Actor)screen.slots[26]);
						CityLogic.setCityFlag(false, (Actor)screen.slots[34]);
						// The cell amount, cast to int, is shown as capacity beside the measured
						// area.
						int capacity = (int)cell.amount;
						int area = GameLogic.measureCell(cell.type, cell.owner);
						Actor[] labels = (Actor[])screen.slots[30];
						Actor capacityLabel = labels[2];
						Actor fourthLabel = labels[3];
						Actor areaLabel = labels[4];
						Segment source = new Segment(capacity, 3);
						GameLogic.setData(source, capacityLabel);
						CityLogic.finishLabel(capacityLabel);
						GameLogic.setData(new Segment(area, 3), areaLabel);
						CityLogic.finishLabel(areaLabel);
						Actor list = (Actor)screen.slots[27];
						// The list's width is read before setSize changes it, because left depends
						// on the old width.
						short listWidth = CityLogic.getWidth(list);
						short capacityWidth = CityLogic.getWidth(capacityLabel);
						short areaWidth = CityLogic.getWidth(areaLabel);
						// widest of the two labels
						short widest;
						if (capacityWidth > areaWidth)
						{
							widest = capacityWidth;
						}
						else
						{
							widest = areaWidth;
						}
						// Keeps the right edge fixed. With x 100, width 40 and widest 30, left is
						// 110.
						short left = (short)(GameLogic.getLeft((Actor)screen.slots[27]) + listWidth - widest);
						Actor actor3 = (Actor)screen.slots[27];
						CityLogic.setSize(widest, CityLogic.getHeight((Actor)screen.slots[27]), actor3);
						actor3 = (Actor)screen.slots[27];
						CityLogic.setPosition(left, GameLogic.getTop((Actor)screen.slots[27]), actor3);
						short capacityLabelWidth = CityLogic.getWidth(capacityLabel);
						// Centres each label in the widest span: with left 110, widest 30 and a
						// label 20 wide, x is 115.
						int labelX = (int)((short)(left + (widest - capacityLabelWidth) / 2));
						CityLogic.setPosition((short)labelX, GameLogic.getTop(capacityLabel), capacityLabel);
						short areaLabelWidth = CityLogic.getWidth(areaLabel);
						labelX = (int)((short)(left + (widest - areaLabelWidth) / 2));
						CityLogic.setPosition((short)labelX, GameLogic.getTop(areaLabel), areaLabel);
						// Only the capacity and area labels and the list are shown; the fourth
						// label is hidden.
						CityLogic.setCityFlag(false, fourthLabel);
						CityLogic.setCityFlag(true, capacityLabel);
						CityLogic.setCityFlag(true, areaLabel);
						CityLogic.setCityFlag(true, (Actor)screen.slots[27]);
						Segment text = new Segment(CityLogic.getTilesOfType((Actor)screen.slots[23], cellKind), 3);
						CityLogic.setLabel(text, screen);
						CityLogic.applyCellType(cellKind, false, screen);
						previous = (byte)(-1);
					}
					break;
				}
		}
	}

	/**
	 * Types 0 to 5 and 7 run the transition and always report true; all others return its result.
	 */
	@Override
	public boolean dispatchEvent(int code, int currentTime)
	{
		switch (type2)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				CityLogic.handleStateTransition(code, currentTime, this);
				return true;
			default:
				return CityLogic.handleStateTransition(code, currentTime, this);
		}
	}

	/**
	 * Releases the parent, not the model; pause is what releases the model.
	 */
	@Override
	public void release()
	{
		parent.release();
	}

	/**
	 * Complete as soon as this controller is no longer the active handle.
	 */
	@Override
	public boolean isComplete()
	{
		return !GameLogic.isActiveHandle(this);
	}

	/**
	 * Passes the current model, which is null before reset and after pause.
	 */
	public void update()
	{
		GameLogic.readObjectGraph(model);
	}

	/**
	 * A job controller that is taken off its actor lets its model go, as a pause does.
	 */
	public void destroy()
	{
		pause();
	}
}
