/*
 * A list view for component containers, picked by kind: 0 for a single ContainerComponent, any
 * other value for a ContainerComponents collection. onData stores the cast data in list.
 * createDefaultParams turns it into a ProfileDraft in mode 3 whose onSaved listener carries the
 * chosen item. When no suitable item is found, the superclass defaults are returned.
 */
package app.coach.ui;

import android.content.Context;

import de.belrilia.android.valueObjects.ContainerComponent;
import de.belrilia.android.valueObjects.ContainerComponents;
import de.belrilia.android.valueObjects.ContainerList;
import de.belrilia.android.valueObjects.ContainerTest;

import app.api.ActionListener;
import app.model.ProfileDraft;
import app.model.TrainingSession;
import app.widget.FrameParams;

import java.util.ArrayList;

public final class ComponentItemView extends ListContainerView {
    public ContainerList list;
    public final int kind;

    public ComponentItemView(TrainingSession container, FrameParams frame, Context context, int kind) {
        // kind must be set before the super constructor uses it
        this.kind = kind;
        super(container, frame, context);
    }

    @Override
    public final void onData(Object data) {
        switch (kind) {
            case 0: {
                super.onData(data);
                list = (ContainerComponent) data;
                return;
            }
            default: {
                super.onData(data);
                list = (ContainerComponents) data;
                return;
            }
        }
    }

    @Override
    public final ProfileDraft createDefaultParams() {
        switch (kind) {
            case 0: {
                // Item choice: the selected container wins, otherwise the first entry of
                // containers; a null or empty containers leaves nothing, which falls through to
                // the superclass.
                final ContainerList component = (ContainerComponent) list;
                TrainingSession selectedItem = null;
                if (component.selectedContainer != null) {
                    selectedItem = component.selectedContainer;
                } else if (component.containers != null) {
                    if (!component.containers.isEmpty()) {
                        selectedItem = (TrainingSession) component.containers.get(0);
                    }
                }

                // Only a ContainerTest gives custom params: notes from the component's title, city
                // from the test's title, and onSaved built from this view, 2 and the test item.
                if (selectedItem instanceof ContainerTest) {
                    final ContainerTest testItem = (ContainerTest) selectedItem;

                    final ProfileDraft params = new ProfileDraft();
                    params.mode = 3;
                    params.notes = component.title;
                    params.city = testItem.title;
                    params.onSaved = new ActionListener(this, 2, testItem);
                    return params;
                } else {
                    return super.createDefaultParams();
                }
            }
            default: {
                // Returns on the first ContainerComponent in containers and skips other types.
                // Here notes come from this view's container, not the list, and the listener takes
                // 3. With no such item the superclass defaults apply.
                for (TrainingSession item : (ArrayList<TrainingSession>) ((ContainerComponents) list).containers) {
                    if (!(item instanceof ContainerComponent)) continue;
                    ContainerComponent containerItem = (ContainerComponent) item;

                    final ProfileDraft params = new ProfileDraft();
                    params.mode = 3;
                    params.notes = container.note;
                    params.city = containerItem.title;
                    params.onSaved = new ActionListener(this, 3, containerItem);
                    return params;
                }
                return super.createDefaultParams();
            }
        }
    }
}
