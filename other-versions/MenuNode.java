public final class MenuNode extends CompositeWidget {
    public MenuNode next2;

    /**
     * Handles menu events sent to this node.
     *
     * @param sprite the widget associated with the event
     * @param key    the event code being processed
     * @param value  additional event value
     * @return true if the event was consumed, false otherwise
     */
    public final boolean handleKey(Sprite sprite, int key, int value) {
        switch (key) {
            case -118: // Remove the widget from its parent
                sprite.setParent((CompositeWidget) null);
                return true;

            case -117: // Handle the selected node, then reset the menu mode
                Screen game;
                byte state;
                MenuNode selected;
                CompositeWidget previous;
                game = Engine.app.screen;
                state = game.menuMode;
                selected = state == 1 ? game.activeMenu : next2;
                if (selected != null) {
                    previous = null;
                    if (parent == null) previous = selected.parent;
                    if (state == 1) {
                        Engine.sendEvent(selected, -116, -1, this);
                        game.activeMenu = this;
                    } else if (state == 2) selected.setParent((CompositeWidget) null);
                    if (previous != null) setParent(previous);
                }
                game.focusIndex = 0;
                moveToTop();
                game.menuMode = 0;
                return true;

            case -116: // Unlink the chain from the given node up to this one
                MenuNode child;
                MenuNode nextChild;
                child = (MenuNode) sprite;
                while (child != this) {
                    nextChild = child.next2;
                    child.next2 = null;
                    Engine.sendEvent(child, -118, -1, nextChild);
                    child = nextChild;
                }
                return true;

            case -115: // Forward to the next node, or make this node the active one
                if (next2 != null) {
                    setParent((CompositeWidget) null);
                    Engine.sendEvent(sprite, key, value, next2);
                } else {
                    game = Engine.app.screen;
                    if (game.activeMenu != null) Engine.sendEvent(game.activeMenu, -116, -1, this);
                    game.activeMenu = this;
                    game.menuMode = 0;

                    game = Engine.app.screen;
                    selected = game.activeMenu;
                    previous = selected.next2;

                    if (previous != null) {
                        game = Engine.app.screen;
                        game.menuMode = 1;
                        game.refresh();
                        Engine.sendEvent(game.activeMenu, -117, -3, previous);
                    } else {
                        game.refresh();
                        game.activeMenu = null;
                        selected.setParent((CompositeWidget) null);
                    }
                }
                return true;

            default:
                break;
        }
        return false;
    }
}
