package sdk.internal.core.adjust;

import com.dravanex.scale.config.ResistanceAdjust;

public class ResistanceAdjustImpl implements ResistanceAdjust {
    public ResistanceAdjustImpl(int lastResistance50, int lastResistance500, double fatThreshold) {
    }

    public void setResistanceRH20(double v) {
    }

    public void setResistanceLH20(double v) {
    }

    public void setResistanceT20(double v) {
    }

    public void setResistanceRF20(double v) {
    }

    public void setResistanceLF20(double v) {
    }

    public void setResistanceRH100(double v) {
    }

    public void setResistanceLH100(double v) {
    }

    public void setResistanceT100(double v) {
    }

    public void setResistanceRF100(double v) {
    }

    public void setResistanceLF100(double v) {
    }

    public void setWeight(double v) {
    }
}
