/*
 * Rewrites an encoded dex instruction array so that the type, string, method and field indexes in
 * its operands follow the numbering given by an IdMapper. remapInstructions decodes the input
 * twice, and each time routes it through an OperandRemapVisitor that swaps the index and then
 * forwards the instruction to a downstream visitor. The first downstream visitor is an
 * InstructionPromoter, and the second is an InstructionWriter built on that same promoter, which
 * encodes into a ShortArrayCodeOutput. The promoter pass must therefore run before the writing
 * pass.
 */
package com.taobao.dex.remap;

import com.taobao.dex.DexException;
import com.taobao.dex.instruction.InstructionPromoter;
import com.taobao.dex.instruction.InstructionReader;
import com.taobao.dex.instruction.InstructionVisitor;
import com.taobao.dex.instruction.InstructionWriter;
import com.taobao.dex.instruction.ShortArrayCodeInput;
import com.taobao.dex.instruction.ShortArrayCodeOutput;

import java.io.EOFException;

/**
 * Remaps ids in instruction streams.
 */
public final class DexRemapper {

    /**
     * Supplies the new index for each old one; the inner visitors read it directly, so every pass
     * of one remapper uses the same mapping.
     */
    private final IdMapper idMapper;

    public DexRemapper(IdMapper idMapper) {
        this.idMapper = idMapper;
    }

    /**
     * @return {@code encodedInstructions} with remapped ids.
     */
    public short[] remapInstructions(short[] encodedInstructions) throws DexException {
        // The output starts with the input's length in 16-bit code units as its size.
        ShortArrayCodeOutput writer =
                new ShortArrayCodeOutput(encodedInstructions.length);
        InstructionPromoter reusedInstruction = new InstructionPromoter();
        // The writer receives the same promoter instance that the first pass fills, which links
        // the two passes.
        InstructionWriter shorteningEncoder = new InstructionWriter(
                writer, reusedInstruction);
        InstructionReader decoder = new InstructionReader(
                new ShortArrayCodeInput(encodedInstructions));
        try {
            // first pass feeds the promoter, second pass writes the remapped instructions
            decoder.accept(new OperandRemapVisitor(reusedInstruction));
            decoder.accept(new OperandRemapVisitor(shorteningEncoder));
        } catch (EOFException e) {
            throw new DexException(e);
        }
        // Holds only what the second pass wrote; the first pass emits nothing here.
        return writer.getArray();
    }

    /**
     * Every override changes only the index argument and passes the opcode, target, literal and
     * registers on untouched through super to the wrapped visitor.
     */
    private final class OperandRemapVisitor extends InstructionVisitor {
        OperandRemapVisitor(InstructionVisitor next) {
            super(next);
        }

        @Override
        public void visitZeroRegisterInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal) {
            super.visitZeroRegisterInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal);
        }

        @Override
        public void visitOneRegisterInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal, int a) {
            super.visitOneRegisterInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal, a);
        }

        @Override
        public void visitTwoRegisterInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal, int a, int b) {
            super.visitTwoRegisterInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal, a, b);
        }

        @Override
        public void visitThreeRegisterInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal, int a, int b, int c) {
            super.visitThreeRegisterInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal, a, b, c);
        }

        @Override
        public void visitFourRegisterInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal, int a, int b, int c, int d) {
            super.visitFourRegisterInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal, a, b, c, d);
        }

        @Override
        public void visitFiveRegisterInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal, int a, int b, int c, int d, int e) {
            super.visitFiveRegisterInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal, a, b, c, d, e);
        }

        @Override
        public void visitRegisterRangeInsn(int opcodeUnit, int opcode, int index, int indexType, int target, long literal, int a, int b) {
            super.visitRegisterRangeInsn(opcodeUnit, opcode, remapOperand(index, indexType), indexType, target, literal, a, b);
        }

        private int remapOperand(int index, int indexType) {
            // the index type selects the id table the index refers to; other types pass through unchanged
            switch (indexType) {
                // For example, index 7 with indexType 3 becomes idMapper.adjustStringIndex(7),
                // while the same 7 with indexType 1 comes back as 7.
                case 2:
                    index = idMapper.adjustTypeIndex(index);
                    break;
                case 3:
                    index = idMapper.adjustStringIndex(index);
                    break;
                case 4:
                    index = idMapper.adjustMethodIndex(index);
                    break;
                case 5:
                    index = idMapper.adjustFieldIndex(index);
                    break;
                default:
                    break;
            }
            return index;
        }
    }
}
