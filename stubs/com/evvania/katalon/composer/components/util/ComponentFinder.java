/*
 * Stands in for the host IDE: walks a widget tree (composites' children, tool bar, tree, tab folder
 * and menu items, a tool item's menu) to find widgets by type and text.
 */
package com.evvania.katalon.composer.components.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class ComponentFinder {
    /**
     * Key of the data that gives a text to a widget without one, such as a menu.
     */
    public static final String TEXT = "text";

    /**
     * @return the first widget of the type under the root, the root included, or null.
     */
    public static <T extends Widget> T findByType(Widget root, Class<T> type) {
        List<T> found = findAllByType(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * @return every widget of the type under the root, the root included, depth first.
     */
    public static <T extends Widget> List<T> findAllByType(Widget root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    /**
     * @return the first widget of the type under the root whose text is the given one, or null.
     */
    public static <T extends Widget> T findByTypeAndText(Widget root, Class<T> type, String text) {
        for (T widget : findAllByType(root, type)) {
            if (text.equals(textOf(widget))) {
                return widget;
            }
        }
        return null;
    }

    private static <T extends Widget> void collect(Widget widget, Class<T> type, List<T> found) {
        if (widget == null || widget.isDisposed()) {
            return;
        }
        if (type.isInstance(widget)) {
            found.add(type.cast(widget));
        }
        for (Widget child : childrenOf(widget)) {
            collect(child, type, found);
        }
    }

    private static Widget[] childrenOf(Widget widget) {
        if (widget instanceof Tree tree) {
            return concat(tree.getChildren(), tree.getItems());
        }
        if (widget instanceof ToolBar toolBar) {
            return concat(toolBar.getChildren(), toolBar.getItems());
        }
        if (widget instanceof CTabFolder folder) {
            return concat(folder.getChildren(), folder.getItems());
        }
        if (widget instanceof Composite composite) {
            return composite.getChildren();
        }
        if (widget instanceof TreeItem item) {
            return item.getItems();
        }
        if (widget instanceof ToolItem item && item.getData() instanceof Menu menu) {
            return new Widget[] { menu };
        }
        if (widget instanceof Menu menu) {
            return menu.getItems();
        }
        if (widget instanceof MenuItem item && item.getMenu() != null) {
            return new Widget[] { item.getMenu() };
        }
        return new Widget[0];
    }

    private static Widget[] concat(Widget[] first, Widget[] second) {
        List<Widget> all = new ArrayList<>(List.of(first));
        all.addAll(List.of(second));
        return all.toArray(new Widget[0]);
    }

    private static String textOf(Widget widget) {
        try {
            return (String) widget.getClass().getMethod("getText").invoke(widget);
        } catch (ReflectiveOperationException e) {
            return (String) widget.getData(TEXT);
        }
    }
}
