package ads.request;

import java.util.Arrays;
import java.util.List;

import models.AdUnit;
import models.PlacementConfig;

/**
 * The load state of each unit (slot) of one request, in the config's order, and the state of the
 * request as a whole. A new one starts with every slot and the overall state LOADING.
 */
public class AdSlotStates {

    public enum SlotState {
        LOADING, LOAD_SUCCESS, LOAD_FAILURE
    }

    private final List<AdUnit> units;
    private final SlotState[] slots;
    private SlotState overallState = SlotState.LOADING;

    public AdSlotStates(String requestId, PlacementConfig config) {
        this.units = config.getAdUnits();
        this.slots = new SlotState[units.size()];
        Arrays.fill(slots, SlotState.LOADING);
    }

    public List<AdUnit> getUnits() {
        return units;
    }

    public SlotState getSlot(int index) {
        return slots[index];
    }

    public void setSlot(int index, SlotState state) {
        slots[index] = state;
    }

    public SlotState getOverallState() {
        return overallState;
    }

    public void setOverallState(SlotState state) {
        overallState = state;
    }

    /**
     * Settles the request: the overall state and every slot take the given state.
     */
    public void markAll(SlotState state) {
        overallState = state;
        Arrays.fill(slots, state);
    }
}
