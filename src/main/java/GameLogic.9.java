// Economy update, text wrapping, panel building, stat panel and tab refresh routines.
public final class GameLogic {
    /**
     * Runs one city turn: income, growth, work assignment and happiness. The four one-turn
     * modifiers are zeroed at the end.
     */
    public static void updateEconomy(Actor city) {
        // Step 1: Calculate income from colonists
        Actor entries = (Actor) city.slots[2];
        int totalIncome = 0;
        Actor iterator = CityLogic.advanceAnimation(entries);
        while (CityLogic.isBelowLimit(iterator)) {
            Cell2 entry = nextEntry(iterator);
            Actor entryNode = entry.owner;
            int baseValue = getValue13(getByteValue(entry), entryNode);
            int faction = CityLogic.getIndex(getParentNode(CityLogic.getCurrentPlayer()));
            int bonus = getBonus(GameLogic.getCurrentUnit());
            // && binds tighter than ||, so the bonus applies to a first-kind entry under faction 0
            // or a second-kind entry under faction 1.
            if (isNotFlagged(entry) && faction == 0 || isSecondKind(entry) && faction == 1) {
                baseValue += bonus;
            }
            // Weight is per thousand and truncates. For example, base 50 with weight 400 adds 20.
            totalIncome += baseValue * entry.amount / 1000;
        }
        // Example: income 500, rate 80, pop 1000 gives 500 + 100 - 2 = 598. A modifier of 10 then
        // makes 598 * 110 / 100 = 657.
        addAt((byte) 6,
                (totalIncome + 100 + (100 - CityLogic.getRate((byte) 7, city)) * getSlot((byte) 5, city) * -1 / 10000)
                        * (100 + ((int[]) city.slots[9])[0]) / 100, city);

        // City growth
        int currentPop = getSlot((byte) 5, city);
        int newPop = currentPop;
        // Rate 7 is the assigned share that this method stores further down, so at this point it
        // still holds the earlier value.
        int foodRation = (100 - CityLogic.getRate((byte) 7, city)) * currentPop / 100;
        int foodSurplus = 0;
        // The currentPop < 200 test short-circuits first, so the division by currentPop only runs
        // when it is at least 200, never on zero.
        if (currentPop < 200 || 100 * foodRation / currentPop <= 10) {
            int maxPop = 999999 - currentPop;
            int maxByFood;
            if (maxPop < (maxByFood = sumEntryCost((byte) 0, (Actor) city.slots[2]))) {
                maxByFood = maxPop;
            }
            foodSurplus = maxByFood;
        }
        // Shrink by 3% of foodRation, at least 1. For example, pop 1000 with rate 80 gives
        // foodRation 200, which is above 100, so the loss is 6 and the result is 994.
        if (foodRation > currentPop * 10 / 100) {
            int foodDeficit;
            if (1 > (foodDeficit = foodRation * 3 / 100)) {
                foodDeficit = 1;
            }
            newPop = currentPop - foodDeficit;
        }

        int growthChance = 100;
        if (newPop < 200) {
            int room;
            // Below 200, growth rolls are capped at the room left to reach 200.
            if (foodSurplus < (room = 200 - newPop)) {
                room = foodSurplus;
            }
            foodSurplus = room;
        } else {
            // newPop is at least 200 here, so the division is safe.
            int foodRatio = sumEntryCost((byte) 2, (Actor) city.slots[2]) * 100 / newPop;
            int ratioBonus = 10;
            if (foodRatio < 10) {
                ratioBonus = foodRatio;
            }
            int penalty = 100 - CityLogic.getRate((byte) 9, city);
            // The five clamp values average into a small bonus. With all at 150, (50 * 2 * 5) / 5
            // / 100 = 1, so the chance is 20 + 1 + ratioBonus - penalty.
            growthChance = 20 + ((clampValue((byte) 0, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 1, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 2, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 3, (Actor) city.slots[3]) - 100) * 2
                    + (clampValue((byte) 4, (Actor) city.slots[3]) - 100) * 2) / 5 / 100 + ratioBonus - penalty;
        }

        if (growthChance > 0) {
            // Each surplus unit gets one roll. If the first food test failed, foodSurplus stays 0
            // and no growth happens.
            for (int i = 0; i < foodSurplus; i++) {
                if (CityLogic.randomInRange(0, 100) <= growthChance) {
                    ++newPop;
                }
            }
        }

        addAt((byte) 5, newPop, city);

        // Work assignment
        int workforce = getSlot((byte) 5, city);
        // Weights are cleared only after income has been computed from them, so this turn's income
        // uses the previous assignment.
        Actor resetIterator = getEntries((Actor) city.slots[2]);
        while (CityLogic.isBelowLimit(resetIterator)) {
            nextEntry(resetIterator).amount = 0;
        }

        // Example: pop 1000, rate 8 at 50 and modifier 0 gives 700 wanted, capped at the
        // workforce.
        int wanted = workforce * (CityLogic.getRate((byte) 8, city) + (20 + ((int[]) city.slots[9])[1])) / 100;
        int assignable = workforce;
        if (wanted < workforce) {
            assignable = wanted;
        }
        int assigned = CityLogic.allocateAmount((byte) 0, assignable, (Actor) city.slots[2]);
        int assignedPct;
        if (workforce > 0) {
            assignedPct = assigned * 100 / workforce;
        } else {
            assignedPct = 0;
        }
        CityLogic.setRate((byte) 7, assignedPct, city);

        int population = getSlot((byte) 5, city);
        int buildLimit;
        if (getSlot((byte) 6, city) < 150) {
            int limit = assigned * (CityLogic.getRate((byte) 6, city) + 95 + 100 * ((int[]) city.slots[9])[2]) / 100;
            int capped = assigned;
            if (limit < assigned) {
                capped = limit;
            }
            buildLimit = capped;
        } else {
            int limit = assigned * (195 + ((int[]) city.slots[9])[2]) / 100;
            int capped = assigned;
            if (limit < assigned) {
                capped = limit;
            }
            buildLimit = capped;
        }
        int buildRate = CityLogic.allocateAmount((byte) 2, buildLimit, (Actor) city.slots[2]);
        int buildPct;
        if (population > 0) {
            buildPct = buildRate * 100 / population;
        } else {
            buildPct = 0;
        }
        CityLogic.setRate((byte) 8, buildPct, city);
        CityLogic.allocateAmount((byte) 1, buildRate * (CityLogic.getRate((byte) 4, city) + 100) / 100, (Actor) city.slots[2]);

        // Happiness
        int baseHappiness = getSlot((byte) 5, city);
        Actor happinessEntries = (Actor) city.slots[2];
        int avgHappiness = 0;
        Actor dataNode = getParentNode(CityLogic.getCurrentPlayer());
        Actor happinessIterator = CityLogic.advanceAnimation(happinessEntries);
        while (CityLogic.isBelowLimit(happinessIterator)) {
            Cell2 entry = nextEntry(happinessIterator);
            int offset = getValueOffset(getByteValue(entry), (byte) 9, dataNode);
            int divisor = getValue6(getByteValue(entry), dataNode);
            // getValue6 must not return zero, or this integer division throws ArithmeticException.
            avgHappiness += offset * entry.amount / (divisor * 1);
        }

        int content;
        // Content is clamped at zero before it becomes a percentage of the population.
        if ((content = baseHappiness - (baseHappiness - buildRate)
                * (100 - CityLogic.getRate((byte) 6, city) + ((int[]) city.slots[9])[3]) / 100) < 0) {
            content = 0;
        }
        int newHappiness;
        if (baseHappiness > 0) {
            // Happiness is the content share plus half the weighted offsets, capped at 100. It is
            // stored as rate 9 and feeds the next growth penalty.
            if (100 < (newHappiness = content * 100 / baseHappiness + avgHappiness / 2)) {
                newHappiness = 100;
            }
        } else {
            newHappiness = 0;
        }
        CityLogic.setRate((byte) 9, newHappiness, city);

        // The one-turn modifiers are consumed
        for (int i = 0; i < 4; ++i) {
            ((int[]) city.slots[9])[i] = 0;
        }
    }

    /**
     * With shorts[3] at 0 the label is a single line, trimmed and measured once. Otherwise it is
     * wrapped to its width into packed line ranges.
     */
    public static void wrapText(Actor label) {
        if (label.flags[3] == 0) {
            label.flags[7] = 1;
            Segment text = (Segment) label.slots[2];
            int length = label.counters[0];
            if (text != null && (Path) label.slots[3] != null) {
                if (label.flags[4] == 0) {
                    // Trim trailing spaces and separators
                    while (length > 0 && (text.shorts[length - 1] == 32 || text.shorts[length - 1] == 29)) {
                        --length;
                    }

                    label.counters[0] = length;
                }

                label.slots[5] = new short[]{(short) CityLogic.measureSpan(text, 0, length, true, (Path) label.slots[3])};
            } else if (text == null) {
                label.counters[0] = 0;
            }

        } else {
            short maxWidth = CityLogic.getWidth(label);
            Path font = (Path) label.slots[3];
            if (maxWidth != 0 && font != null) {
                // This buffer holds three ints per line: the second is the line's end and the
                // third its width.
                Segment lines = new Segment(192, 192, 4);
                Segment source = (Segment) label.slots[2];
                short lineCount = 1;
                // 4 = no break found yet; lower values are stronger break kinds
                int breakMode = 4;
                short breakPos = -1;
                int lineWidth = 0;
                int breakWidth = 0;
                int afterCr = 0;
                short skipCount = 0;

                ensureCapacity(lines, 2);
                CityLogic.setValueAt(lines, 0, 0);

                short pos = 0;
                // The source must be zero-terminated, because the scan reads chars[pos + 1] one
                // ahead. Empty text still yields one empty line.
                short first = source.shorts[0];
                short current = first;
                int currentClass = charClass(first);
                if (first == 0) {
                    setSecondField(lines, 0, 0);
                    CityLogic.setValueAt(lines, 1, 1);
                    lineCount = 2;
                }

                while (current != 0) {
                    short ch = current;
                    int chClass = currentClass;
                    short next = source.shorts[pos + 1];
                    current = next;
                    currentClass = charClass(next);
                    int fits = 1;
                    // The fit test uses the character's line-end width. An exact fit counts only
                    // when the next character is class 8, so the break can land right after it.
                    int widthWithChar = lineWidth + CityLogic.computeScore(ch, lineWidth == 0, true, font);
                    if (widthWithChar > maxWidth) {
                        fits = 0;
                    } else if (widthWithChar == maxWidth) {
                        fits = (currentClass & 8) != 0 ? 1 : 0;
                    }

                    lineWidth += CityLogic.computeScore(ch, lineWidth == 0, false, font);
                    int breakFound = 0;
                    // The CR only sets a flag. A following class-16 break then skips two
                    // characters, so the CR LF pair ends one line and neither character is shown.
                    if (ch == 13 && next == 10) {
                        afterCr = 1;
                    } else {
                        if ((chClass & 16) != 0) {
                            short skip = (short) (1 + (afterCr != 0 ? 1 : 0));

                            // Consecutive break characters add to skipCount, so a whole run of
                            // them is cut from the line end rather than only the last one.
                            if (breakMode == 1 && breakPos == pos - skip) {
                                skipCount += skip;
                            } else {
                                skipCount = skip;
                            }

                            breakMode = 0;
                            breakFound = 1;
                        } else if (breakMode >= 1 && (chClass & 8) != 0) {
                            // A soft hyphen only breaks when the line is full
                            if (ch != 173 || fits != 0) {
                                int skip = 1;
                                if (ch == 173) {
                                    skip = 0;
                                }

                                if (breakMode == 1 && breakPos == pos - 1) {
                                    skipCount += skip;
                                } else {
                                    skipCount = (short) skip;
                                }

                                breakMode = 1;
                                breakFound = 1;
                            }
                        } else if (breakMode >= 3 && (chClass & 32) != 0) {
                            breakMode = 3;
                            skipCount = 1;
                            breakFound = 1;
                        }

                        if (fits != 0) {
                            if (breakMode >= 2 && (chClass & 4) != 0 && (currentClass & 2) != 0) {
                                breakMode = 2;
                                skipCount = 0;
                                breakFound = 1;
                            }
                            // On the last character, mode 0 forces the final line to be emitted
                            // inside the loop. skipCount is reset unless this character was itself
                            // a break.
                            if (breakMode != 0 && next == 0) {
                                breakMode = 0;
                                if (breakFound == 0) {
                                    skipCount = 0;
                                }
                                breakFound = 1;
                            }
                        } else if (breakMode == 4) {
                            breakPos = (short) (pos - 1);
                            breakWidth = lineWidth - CityLogic.computeScore(ch, lineWidth == 0, false, font);
                        }

                        if (breakFound != 0) {
                            breakPos = pos;
                            breakWidth = lineWidth;
                        }

                        // This emits a line. pos jumps back to breakPos so the scan resumes just
                        // after it. The loop then drops skipCount trailing break characters from
                        // the line end and subtracts their widths.
                        if (breakMode == 0 || fits == 0) {
                            pos = breakPos;
                            short breakChar = source.shorts[breakPos];
                            while (pos - skipCount < breakPos) {
                                breakWidth -= CityLogic.computeScore(breakChar, breakWidth == 0, false, font);
                                breakPos--;
                                if (breakPos >= 0) {
                                    breakChar = source.shorts[breakPos];
                                }
                            }

                            // A non-empty line's last character is re-measured with the line-end
                            // width.
                            if (breakPos > getFirstField(lines, lineCount - 1)) {
                                int reduced = breakWidth - CityLogic.computeScore(breakChar, breakWidth == 0, false, font);
                                breakWidth = reduced + CityLogic.computeScore(breakChar, reduced == 0, true, font);
                            }

                            ensureCapacity(lines, lineCount + 1);
                            lines.values[(lineCount - 1) * 3 + 2] = breakWidth;
                            setSecondField(lines, lineCount - 1, breakPos);
                            CityLogic.setValueAt(lines, (int) lineCount, pos + 1);
                            ++lineCount;
                            // current has to be re-read from the new position, because the ++pos
                            // below moves pos onto it.
                            currentClass = charClass(current = source.shorts[pos + 1]);

                            breakPos = -1;
                            lineWidth = 0;
                            afterCr = 0;
                            breakMode = 4;
                            skipCount = 0;
                        }
                    }

                    ++pos;
                }

                // A sentinel entry starts at the terminator with end -1. count excludes it from
                // widths, but ranges keeps it as entry count.
                ensureCapacity(lines, lineCount + 1);
                CityLogic.setValueAt(lines, (int) lineCount, (int) pos);
                setSecondField(lines, lineCount, -1);

                int count = lineCount - 1;
                // Each line packs its start in the low and its end in the high 16 bits
                int[] ranges = new int[count + 1];
                for (int i = 0; i <= count; ++i) {
                    ranges[i] = ranges[i] & ~0xffff | (short) getFirstField(lines, i);
                    // For example, start 12 and end 30 pack to 30 << 16 | 12 = 1966092.
                    int packed = ranges[i] & 0xffff | lines.values[i * 3 + 1] << 16;
                    ranges[i] = packed;
                    ranges[i] = packed;
                }

                short[] widths = new short[count];
                for (int i = 0; i < count; ++i) {
                    widths[i] = (short) lines.values[i * 3 + 2];
                }

                label.slots[4] = ranges;
                label.slots[5] = widths;
                label.flags[8] = maxWidth;
                label.flags[7] = (short) count;

                int height = count * getLineHeight(label) - getHeaderByte(label);

                Actor actor = ((Path) label.slots[3]).actor;
                int padding;
                if (actor.type != 36) {
                    padding = ((byte[]) actor.slots[0])[13] + ((byte[]) actor.slots[0])[14];
                } else {
                    padding = 0;
                }
                CityLogic.setSize(maxWidth, (short) (height + padding), label);
            }
        }
    }

    public static void buildPanels(Actor request) {
        if ((Actor) request.slots[1] == null || request.counters[0] <= 0) {
            return;
        }
        if ((Segment) request.slots[2] != null) {
            Actor holder = (Actor) request.slots[1];
            Segment text = (Segment) request.slots[2];
            Path font = (Path) request.slots[4];
            Actor panel = ((Actor[]) holder.slots[0])[0];
            if (panel.type != 30) {
                return;
            }
            Actor frame = new Actor(panel.getParent(), 37);
            short x = (short) (CityLogic.getBounds(panel)[0] + 4);
            short y = (short) (CityLogic.getBounds(panel)[1] + 4);
            short width = (short) (CityLogic.getBounds(panel)[2] - 8);
            // Example: a panel top of 0 gives y 4 and height 19, the same height as the list-row
            // frames.
            short height = (short) (23 - y);

            setRect(x, y, width, height, frame);
            frame.flags[3] = 1;

            releaseResources(panel);

            Actor textNode = new Actor(frame, font, text, (short) 0, (short) 0, width, height, (byte) 1);
            panel.slots[5] = textNode;
            CityLogic.updateBounds((Actor) panel.slots[5]);
        } else {
            Actor holder = (Actor) request.slots[1];
            Segment[] items = (Segment[]) request.slots[3];
            int itemCount = request.counters[0];
            Path font = (Path) request.slots[4];
            Actor list = (Actor) request.slots[7];
            int style = request.counters[1];
            Actor panel = ((Actor[]) holder.slots[0])[0];
            if (panel.type != 30) {
                return;
            }
            releaseResources(panel);
            panel.slots[4] = list;

            CityLogic.setItemCount(itemCount, (Actor) panel.slots[4]);
            ((Actor) panel.slots[4]).counters[1] = itemCount;
            for (int i = 0; i < itemCount; ++i) {
                Actor row = new Actor(167);
                setActive(true, row);
                CityLogic.setSize((short) 169, (short) 23, row);
                CityLogic.setFlag10((byte) style, row);
                row.flags[4] = 1;
                Actor frame = new Actor(row, 37);
                setRect((short) 0, (short) 4, (short) 169, (short) 19, frame);
                frame.flags[3] = 1;
                short textWidth = (short) CityLogic.searchText(items[i], font);

                Segment itemText = new Segment(items[i], 3);
                // Short items are widened to the full 169-pixel row; longer ones keep their
                // measured width.
                if (textWidth <= 169) {
                    textWidth = 169;
                }
                new Actor(frame, font, itemText, (short) 0, (short) 0, textWidth, (short) getRegister(font), (byte) 1);
                Actor current = (Actor) panel.slots[4];
                ((Actor[]) current.slots[4])[i] = row;
                // The row at the stored selected index is highlighted as soon as it is created.
                if (current.counters[2] == i) {
                    CityLogic.setFlags(true, false, ((Actor[]) current.slots[4])[current.counters[2]]);
                }
            }
            layoutItems((Actor) panel.slots[4], 0);
        }
    }

    public static void updateStatPanels(byte kind, Actor screen) {
        Actor data = getParentNode(CityLogic.getCurrentPlayer());
        int value = getValue13(kind, data);
        Actor indicator = (Actor) screen.slots[14];
        int frame;
        // Thresholds: 79 and up give 7, 39–78 give 6, 1–38 give 5, -39–0 give 2, -79 to -40 give
        // 3, and anything lower gives 4.
        if (value >= 79) {
            frame = 7;
        } else if (value >= 39) {
            frame = 6;
        } else if (value >= 1) {
            frame = 5;
        } else if (value >= -39) {
            frame = 2;
        } else if (value >= -79) {
            frame = 3;
        } else {
            frame = 4;
        }

        setFrame(frame, indicator);

        Palette graphic;
        if (hasAnyKind(kind, getParentNode(CityLogic.getCurrentPlayer()))) {
            int index = CityLogic.offsetFor(CityLogic.getIndex(getParentNode(CityLogic.getCurrentPlayer())), kind);
            graphic = (Palette) getObject(0, (Actor) ((Actor[]) screen.slots[24])[index].slots[0]);
        } else {
            graphic = (Palette) getObject(kind, (Actor) ((Actor) screen.slots[22]).slots[0]);
        }

        CityLogic.setGraphic(graphic, (Actor) screen.slots[13]);

        Actor picture = (Actor) screen.slots[13];
        Palette shown = (Palette) picture.slots[3];

        Actor bar = (Actor) screen.slots[32];
        Actor animation = (Actor) screen.slots[31];
        short[] keyframes = (short[]) screen.slots[39];
        short frameHeight = shown.frameHeight(picture.counters[0]);

        short barHeight = CityLogic.getHeight(bar);
        int overflow = barHeight - frameHeight - 144;

        short left = getLeft(bar);
        short top = (short) (144 - barHeight);
        CityLogic.resetAnimation(animation);
        // Example: overflow 5 gives distance 20, duration 6000 and total 7000.
        if (overflow > -5) {
            CityLogic.setPosition(left, top, bar);
            int distance = overflow + 15;
            int duration = distance * 300;
            int total = duration + 1000;
            int[] origin = new int[]{0, 0};
            int[] raised = new int[]{0, distance};
            int[] rest = new int[]{0, 0};
            int[] dip = new int[]{0, -7};
            // 16.16 fixed-point timing of the rise
            int rise = (int) ((long) (65536 - 458752 / (distance + 7)) * ((duration << 16) / 2) >> 16) >> 16;
            int settle = rise + duration / 2;
            CityLogic.packSamples(0, (short) 0, origin, keyframes);
            CityLogic.packSamples(1, (short) rise, raised, keyframes);
            CityLogic.packSamples(2, (short) (rise + 500), raised, keyframes);
            CityLogic.packSamples(3, (short) (settle + 500), dip, keyframes);
            CityLogic.packSamples(4, (short) (settle + 1000), dip, keyframes);
            CityLogic.packSamples(5, (short) total, rest, keyframes);
            keyframes[5] = (short) total;
            CityLogic.startAnimation(animation);
        } else {
            // With too little overflow there is no animation; the bar is offset by half the
            // overflow.
            CityLogic.setPosition(left, (short) (overflow / 2 + top), bar);
        }

        int level = getValue1(kind, getParentNode(CityLogic.getCurrentPlayer()));
        Actor[] pips = (Actor[]) screen.slots[18];
        int n = 0;
        for (; n < level - 1; ++n) {
            int first = CityLogic.linearIndex(0, n, 8);
            int second = CityLogic.linearIndex(2, n, 8);

            CityLogic.refreshState(true, pips[first]);
            CityLogic.refreshState(true, pips[second]);
        }

        for (; n < 8; ++n) {
            int first = CityLogic.linearIndex(0, n, 8);
            int second = CityLogic.linearIndex(2, n, 8);

            CityLogic.refreshState(false, pips[first]);
            CityLogic.refreshState(false, pips[second]);
        }

        for (int i = 0; i < 8; ++i) {
            int first = CityLogic.linearIndex(1, i, 8);
            int second = CityLogic.linearIndex(3, i, 8);

            CityLogic.refreshState(false, pips[first]);
            CityLogic.refreshState(false, pips[second]);
        }

        // The marker sits at column level - 2, the last column lit in rows 0 and 2.
        int markerFirst = CityLogic.linearIndex(1, level - 2, 8);
        int markerSecond = CityLogic.linearIndex(3, level - 2, 8);

        CityLogic.refreshState(true, pips[markerFirst]);
        CityLogic.refreshState(true, pips[markerSecond]);

        int slot = 0;
        for (int i = 0; i <= 9; ++i) {
            int offset = getValueOffset(kind, (byte) i, data);
            if (i != 6 && offset != 0) {
                applyLevels(slot++, (byte) i, offset, screen);
            }
        }

        // Panels after the filled ones are reset with kind -1, up to three.
        for (; slot < 3; ++slot) {
            applyLevels(slot, (byte) -1, 0, screen);
        }
    }

    public static void refreshTabs(Actor screen) {
        int tab = ((Actor) screen.slots[8]).counters[2];

        // Nothing is rebuilt while the tab is unchanged; the shown tab is stored at the end.
        if (tab == screen.counters[7]) {
            return;
        }

        // shorts[0] marks that the icon layout is showing. It is torn down before any other tab's
        // content is built.
        if (screen.flags[0] != 0) {
            screen.flags[0] = 0;
            for (int i = 0; i < 5; ++i) {
                if (((Actor[]) screen.slots[11])[i] != null) {
                    CityLogic.refreshState(false, ((Actor[]) screen.slots[17])[i]);
                    ((Actor[]) screen.slots[11])[i].release2();
                    ((Actor[]) screen.slots[11])[i] = null;
                    ((Actor[]) screen.slots[17])[i] = null;
                }
            }

            for (int i = 0; i < 7; ++i) {
                if (((Actor[]) screen.slots[16])[i] != null) {
                    CityLogic.refreshState(false, ((Actor[]) screen.slots[16])[i]);
                }
            }
        }

        Actor content = ((Actor[]) ((Actor) screen.slots[14]).slots[4])[0];
        Actor label = CityLogic.getAncestor(0, content);

        if (tab != 3 && tab != 4) {
            setData(((Segment[]) screen.slots[12])[tab], label);
            CityLogic.setSize(CityLogic.getWidth(label), CityLogic.getHeight(label), content);
        } else {
            // Tabs 3 and 4 show icon lists instead of plain text
            screen.flags[0] = 1;
            Actor resources = (Actor) ((Actor) screen.slots[3]).slots[0];
            int iconOffset;
            if (tab == 3) {
                iconOffset = 0;
            } else {
                iconOffset = 5;
            }
            int textOffset;
            if (tab == 3) {
                textOffset = 0;
            } else {
                textOffset = 7;
            }

            for (int i = 0; i < 5; ++i) {
                ((Actor[]) screen.slots[17])[i] = (Actor) getObject(47 + iconOffset + i, resources);
            }

            for (int i = 0; i < 7; ++i) {
                ((Actor[]) screen.slots[16])[i] = (Actor) getObject(33 + textOffset + i, resources);
            }

            int x = (CityLogic.getWidth((Actor) screen.slots[14]) - CityLogic.getWidth(((Actor[]) screen.slots[17])[1])) / 2;

            CityLogic.refreshState(true, ((Actor[]) screen.slots[16])[0]);

            // Label 0 comes first. Each icon sits 12 below the previous label, and each following
            // label sits 4 below its icon.
            int y = CityLogic.getEndY(((Actor[]) screen.slots[16])[0]) + 1 + 12;
            for (int i = 0; i < 5; ++i) {
                ((Actor[]) screen.slots[11])[i] = new Actor(((Actor[]) screen.slots[17])[i], (Palette) screen.slots[10], 76);
                CityLogic.setPosition((short) x, (short) y, ((Actor[]) screen.slots[17])[i]);
                CityLogic.refreshState(true, ((Actor[]) screen.slots[17])[i]);
                ((Actor[]) screen.slots[11])[i].activate();
                CityLogic.setPosition((short) 0, (short) (CityLogic.getEndY(((Actor[]) screen.slots[17])[i]) + 1 + 4),
                        ((Actor[]) screen.slots[16])[i + 1]);
                CityLogic.refreshState(true, ((Actor[]) screen.slots[16])[i + 1]);
                y = CityLogic.getEndY(((Actor[]) screen.slots[16])[i + 1]) + 1 + 12;
            }

            // The closing label sits 16 below the last label, not 12.
            CityLogic.setPosition((short) 0, (short) (y - 12 + 16), ((Actor[]) screen.slots[16])[6]);
            CityLogic.refreshState(true, ((Actor[]) screen.slots[16])[6]);
            int bottom = CityLogic.getEndY(((Actor[]) screen.slots[16])[6]) + 1;

            // The text label is emptied, so the content height comes only from the bottom of the
            // icon layout.
            setData(CityLogic.toShortString(""), label);
            CityLogic.setSize(CityLogic.getWidth(content), (short) bottom, content);
        }

        // Layout has to run before the content size is read for the scroller.
        CityLogic.arrangeChildren((Actor) screen.slots[14]);
        Actor scroller = (Actor) screen.slots[15];
        applyBounds(CityLogic.getContentSize((Actor) screen.slots[14]), scroller);
        CityLogic.refresh((Actor) screen.slots[15]);
        screen.counters[7] = tab;
    }
}
